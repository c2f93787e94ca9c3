/*
 * Holds the companion friend: fid, nickname, avatar, latitude and longitude as doubles, and
 * distance as a String, so nothing here computes a distance from the coordinates. Serializable
 * with version id 1.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

import java.io.Serializable;

/**
 * 结伴好友: id, nickname, avatar URL, position in degrees and the distance text shown.
 */
public class MyFriendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fid;
	private String f_nickname;
	private String f_avatar;
	private double latitude;
	private double longitude;
	private String distance;

	public String getFid() {
		return fid;
	}

	public String getF_nickname() {
		return f_nickname;
	}

	public String getF_avatar() {
		return f_avatar;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDistance() {
		return distance;
	}
}
