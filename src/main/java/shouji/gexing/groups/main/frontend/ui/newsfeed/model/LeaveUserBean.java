/*
 * Identifies the user behind a message by id, nickname and avatar string, all readable through
 * getters only; Serializable with version id 1.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.io.Serializable;

/**
 * 留言的用户
 */
public class LeaveUserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String nickname;
	private String avatar;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
