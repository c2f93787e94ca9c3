/*
 * Holds a user's profile as strings that each start as "", so an unset value reads as empty text
 * rather than null; the birth date, constellation and location parts are separate fields.
 */
package shouji.gexing.groups.main.frontend.ui.user;

/**
 * A user's profile (api_user_list "data"); field names are the JSON keys.
 */
public class PersonalInfomation {
	private String avatar = "";
	private String nickname = "";
	private String gender = "";
	/** yyyyMMdd */
	private String birth = "";
	/**
	 * A field of its own; nothing here works it out from birth.
	 */
	private String constellation = "";
	private String signature = "";
	private String province = "";
	private String city = "";
	private String area = "";

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getBirth() {
		return birth;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getSignature() {
		return signature;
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
}
