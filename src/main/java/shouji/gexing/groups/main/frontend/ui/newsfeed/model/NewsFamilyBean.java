/*
 * Gathers the recommended families of one category and one recommendation under an id, category
 * name and add time; list starts empty, so getList is non-null by default.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组推荐家族（同一分类、同一次推荐）
 */
public class NewsFamilyBean {

	private String id;
	private String categoryName;
	private String addTime;
	private List<FamilyBean> list = new ArrayList<FamilyBean>();

	public String getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getAddTime() {
		return addTime;
	}

	public List<FamilyBean> getList() {
		return list;
	}
}
