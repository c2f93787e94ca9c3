/*
 * Holds one user shown among followers or recent visitors: uid, nickname, avatar URL, intro text
 * and addtime, all strings with getters only.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 关注我的人或最近访客
 */
public class NewsUserBean {

	private String uid;
	private String nickname;
	private String avatar_url;
	private String intro;
	private String addtime;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getIntro() {
		return intro;
	}

	public String getAddtime() {
		return addtime;
	}
}
