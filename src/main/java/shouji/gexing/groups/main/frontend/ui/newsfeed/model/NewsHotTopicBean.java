/*
 * Holds one issue of hot topics: its title, its time string and its posts as
 * NewsHotTopicDetailBean items, in a list that starts empty rather than null.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一期热门话题，content是其中的帖子
 */
public class NewsHotTopicBean {

	private String topic_title;
	private String topic_atime;
	private List<NewsHotTopicDetailBean> content = new ArrayList<NewsHotTopicDetailBean>();

	public String getTopic_title() {
		return topic_title;
	}

	public String getTopic_atime() {
		return topic_atime;
	}

	public List<NewsHotTopicDetailBean> getContent() {
		return content;
	}
}
