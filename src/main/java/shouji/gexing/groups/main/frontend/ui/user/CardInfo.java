package shouji.gexing.groups.main.frontend.ui.user;

/**
 * The "cardInfo" part of a user card (api_get_cards); field names are the JSON keys.
 * Missing keys read as "" because callers compare the values with equals.
 */
public class CardInfo {
	private String cardBground = "";
	private String avatar = "";
	private String nickname = "";
	private String signature = "";
	private String gender = "";
	private String age = "";
	private String province = "";
	private String city = "";
	private String area = "";
	/** "0": not followed */
	private String followStatus = "0";

	public String getCardBground() {
		return cardBground;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSignature() {
		return signature;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(String followStatus) {
		this.followStatus = followStatus;
	}
}
