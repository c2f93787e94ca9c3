/*
 * Pairs a category id with the display name that both sort adapters show.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 家族分类
 */
public class FamilySortBean {

	private String categoryId;
	private String categoryName;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
