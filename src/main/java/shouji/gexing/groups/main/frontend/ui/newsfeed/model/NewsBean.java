/*
 * One category entry of the message centre; typeid picks the category, and num, the unread count
 * kept as text, is the only field with a setter.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的一类消息：typeid 1私信 50热门话题 60推荐家族 70关注我的 80最近访客 90系统公告
 */
public class NewsBean {

	private String id;
	private String typeid;
	private String title;
	private String uid;
	private String feedid;
	private String num;// 未读数
	private String time;
	private String desc;// 可含表情代码
	/**
	 * Starts as an empty list, so getIcon returns an empty list rather than null unless the field
	 * is overwritten.
	 */
	private List<String> icon = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTitle() {
		return title;
	}

	public String getUid() {
		return uid;
	}

	public String getFeedid() {
		return feedid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTime() {
		return time;
	}

	public String getDesc() {
		return desc;
	}

	public List<String> getIcon() {
		return icon;
	}
}
