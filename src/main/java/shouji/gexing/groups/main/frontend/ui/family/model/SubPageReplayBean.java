/*
 * Read-only fields of one comment; permission is a boolean and act_type an int code, defaulting to
 * false and 0 when unset.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 楼层里的一条评论
 */
public class SubPageReplayBean {

	private String cid;
	private String uid;
	private String nickname;
	private String add_time;
	private String content;// 含表情代码
	private boolean permission;// 可删除
	private int act_type;// 1 自己的评论

	public String getCid() {
		return cid;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}

	public boolean isPermission() {
		return permission;
	}

	public int getAct_type() {
		return act_type;
	}
}
