package shouji.gexing.groups.main.frontend.ui.setting;

/**
 * A user in the friend lists and search results; field names are the JSON keys.
 * Two entries are the same friend when their uid is.
 */
public class Friend {
	private String uid = "";
	private String avatar_url = "";
	private String nickname = "";
	private String sex = "";
	private String age = "";
	private String intro = "";

	public String getUid() {
		return uid;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getIntro() {
		return intro;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Friend && uid.equals(((Friend) o).uid);
	}

	@Override
	public int hashCode() {
		return uid.hashCode();
	}
}
