/*
 * Describes one post inside a hot topic by the ids jid and pid, a title, an image string and the
 * author's nickname.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 热门话题里的一个帖子
 */
public class NewsHotTopicDetailBean {

	private String jid;
	private String pid;
	private String title;
	private String img;
	private String nickname;

	public String getJid() {
		return jid;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getNickname() {
		return nickname;
	}
}
