/*
 * Read-only member fields with no setters, so values arrive only through field-level population
 * such as Gson; unset strings stay null and type stays 0.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 家族成员列表的一项
 */
public class FamilyMemberListItem {

	private String uid;
	private String avatar;
	private String nickname;
	private String title;// 头衔
	private String level;
	private String designation;// 签名
	private int type;// 100 显示身份标签

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTitle() {
		return title;
	}

	public String getLevel() {
		return level;
	}

	public String getDesignation() {
		return designation;
	}

	public int getType() {
		return type;
	}
}
