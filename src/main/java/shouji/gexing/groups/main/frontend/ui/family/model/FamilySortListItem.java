/*
 * Read-only family fields for category, search and shake results, stored as strings.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

import java.io.Serializable;

/**
 * 分类、搜索、摇一摇得到的家族；摇一摇的结果整表放进Intent传递，所以可序列化
 */
public class FamilySortListItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances written into an Intent readable while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String familyId;
	private String familyName;
	private String familyLogo;
	private String familyPostnum;
	private String familyMembernum;

	public String getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyLogo() {
		return familyLogo;
	}

	public String getFamilyPostnum() {
		return familyPostnum;
	}

	public String getFamilyMembernum() {
		return familyMembernum;
	}
}
