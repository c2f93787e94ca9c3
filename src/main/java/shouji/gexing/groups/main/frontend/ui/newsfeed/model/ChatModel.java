/*
 * Holds one conversation row for the chat list; every field is read-only except the unread count.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 私信会话列表的一项
 */
public class ChatModel {

	private String id;
	private String infoId;// 会话id
	private String from_uid;
	private String nickname;
	private String avatar;
	private String content;
	private String update_time;
	private int new_num;// 未读数

	public String getId() {
		return id;
	}

	public String getInfoId() {
		return infoId;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public int getNew_num() {
		return new_num;
	}

	/**
	 * The only setter, so the unread count can be changed in place, for example to 0, without
	 * re-fetching the row.
	 */
	public void setNew_num(int new_num) {
		this.new_num = new_num;
	}
}
