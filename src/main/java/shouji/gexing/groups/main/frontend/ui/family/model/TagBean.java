/*
 * Wraps a single tags string with a getter and no setter.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 家族标签
 */
public class TagBean {

	private String tags;

	public String getTags() {
		return tags;
	}
}
