package shouji.gexing.groups.main.frontend.ui.family.model;

import java.io.Serializable;

public class FamilyLevelBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int count;
	/**
	 * Serialized along with this bean, so a non-null level needs a serializable class.
	 */
	private LevelBean level;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the level
	 */
	public LevelBean getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(LevelBean level) {
		this.level = level;
	}

}
