/*
 * Carries a title and a level as strings and is Serializable with a fixed serialVersionUID.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

import java.io.Serializable;

/**
 * 加入家族后的等级：头衔和级别
 */
public class LevelBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String level;

	public String getTitle() {
		return title;
	}

	public String getLevel() {
		return level;
	}
}
