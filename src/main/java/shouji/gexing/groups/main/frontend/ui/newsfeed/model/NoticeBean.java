/*
 * Carries one system notice: an id, HTML content, a source and a time, all strings that outside
 * code reads through getters.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

/**
 * 系统公告
 */
public class NoticeBean {

	private String noticeId;
	private String noticeContent;// HTML
	private String noticeSource;
	private String noticeTime;

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public String getNoticeSource() {
		return noticeSource;
	}

	public String getNoticeTime() {
		return noticeTime;
	}
}
