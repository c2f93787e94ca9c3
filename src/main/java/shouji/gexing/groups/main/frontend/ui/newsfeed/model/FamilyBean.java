/*
 * Holds one recommended family's id, name, logo, post count and member count, all as strings;
 * there are only getters, so no shown method sets the values.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 推荐家族分组里的一个家族
 */
public class FamilyBean {

	private String familyId;
	private String familyName;
	private String familyLogo;
	private String postNum;
	private String memberNum;

	public String getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyLogo() {
		return familyLogo;
	}

	public String getPostNum() {
		return postNum;
	}

	public String getMemberNum() {
		return memberNum;
	}
}
