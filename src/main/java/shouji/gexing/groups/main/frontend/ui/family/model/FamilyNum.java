package shouji.gexing.groups.main.frontend.ui.family.model;

public class FamilyNum {

	private int id;
	private String fid;
	private String oldNum;
	private String betweenNum;

	/**
	 * Leaves id at 0 and fid, oldNum and betweenNum null until set.
	 */
	public FamilyNum() {

	}

	/**
	 * Stores the values as given; nothing is checked, and oldNum and betweenNum stay as unparsed
	 * text.
	 */
	public FamilyNum(int id, String fid, String oldNum, String betweenNum) {
		this.id = id;
		this.fid = fid;
		this.oldNum = oldNum;
		this.betweenNum = betweenNum;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the fid
	 */
	public String getFid() {
		return fid;
	}

	/**
	 * @param fid
	 *            the fid to set
	 */
	public void setFid(String fid) {
		this.fid = fid;
	}

	/**
	 * @return the oldNum
	 */
	public String getOldNum() {
		return oldNum;
	}

	/**
	 * @param oldNum
	 *            the oldNum to set
	 */
	public void setOldNum(String oldNum) {
		this.oldNum = oldNum;
	}

	/**
	 * @return the betweenNum
	 */
	public String getBetweenNum() {
		return betweenNum;
	}

	/**
	 * @param betweenNum
	 *            the betweenNum to set
	 */
	public void setBetweenNum(String betweenNum) {
		this.betweenNum = betweenNum;
	}

}
