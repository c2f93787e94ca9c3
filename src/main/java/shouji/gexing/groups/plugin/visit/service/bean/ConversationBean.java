/*
 * Holds one post as a Serializable value, so it can travel as the "params" extra and be filled by
 * Gson from the server's list. Only the fields the app composes (author, title, content, position,
 * place name) have setters. Id, time, point type and rid are read as received.
 */
package shouji.gexing.groups.plugin.visit.service.bean;

import java.io.Serializable;

/**
 * 一条"到此一游": id, author, title, text, time, place (degrees, name, type) and rid, the post it
 * replies to (0 for a new post).
 */
public class ConversationBean implements Serializable {
	/**
	 * A fixed id, so serialized copies stay readable by this class.
	 */
	private static final long serialVersionUID = 1L;
	private String tid;
	private String uid;
	private String title;
	private String content;
	private String addtime;
	/**
	 * In degrees; VisitActivity scales it by 1E6 for the map.
	 */
	private double latitude;
	private double longitude;
	private String pointname;
	private int pointtype;
	private int rid;

	public String getTid() {
		return tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPointname() {
		return pointname;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public int getPointtype() {
		return pointtype;
	}

	public int getRid() {
		return rid;
	}
}
