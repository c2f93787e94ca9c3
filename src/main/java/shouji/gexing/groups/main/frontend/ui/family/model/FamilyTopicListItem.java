/*
 * Read-only fields of one topic row, with the stick and digest flags held as ints.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

import java.util.ArrayList;

/**
 * 家族帖子列表的一项
 */
public class FamilyTopicListItem {

	private String pid;
	private int is_stick;// 1 置顶
	private int is_digest;// 1 精华
	private String title;// HTML
	private String content;
	private String nickname;
	private String add_time;
	private String reply_num;
	/**
	 * Starts as an empty list, so getImages returns a list, not null, when no value was assigned.
	 */
	private ArrayList<TextBean> images = new ArrayList<TextBean>();// 最多3个附件

	public String getPid() {
		return pid;
	}

	public int getIs_stick() {
		return is_stick;
	}

	public int getIs_digest() {
		return is_digest;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getReply_num() {
		return reply_num;
	}

	public ArrayList<TextBean> getImages() {
		return images;
	}
}
