/*
 * Holds one family row's fields; FamilyFragment fills lists of these with Gson and keys its local
 * post-count store by jid.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 家族列表的一项（我的家族/推荐家族），由服务器JSON填充
 */
public class FamilyListItem {

	private String jid;
	private String name;
	private String logo_url;
	private String mylevel;// 我在家族里的头衔
	private String mylevel_id;// 我在家族里的等级
	private int type_injz;// 0 未加入, 1 成员, 100 族长
	private String status;// "1" 审核中
	/**
	 * Kept as text; FamilyFragment parses it as an integer to compute new posts and falls back to
	 * 0 when it is not a number.
	 */
	private String post_num;
	private String member_num;

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public String getMylevel() {
		return mylevel;
	}

	public String getMylevel_id() {
		return mylevel_id;
	}

	public int getType_injz() {
		return type_injz;
	}

	public String getStatus() {
		return status;
	}

	public String getPost_num() {
		return post_num;
	}

	public String getMember_num() {
		return member_num;
	}
}
