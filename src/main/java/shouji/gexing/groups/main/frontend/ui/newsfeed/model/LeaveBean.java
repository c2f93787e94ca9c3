/*
 * One entry of the message conversation list: the other user as a LeaveUserBean, a time string,
 * HTML content and an int unread count.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 留言会话列表的一项
 */
public class LeaveBean {

	private LeaveUserBean user;
	private String time;
	private String content;// HTML
	private int new_msg;// 未读数

	public LeaveUserBean getUser() {
		return user;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getNew_msg() {
		return new_msg;
	}
}
