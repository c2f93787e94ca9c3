/*
 * Read-only fields of one chat message; is_image is a string flag, and images has no initial
 * value, so it is null unless populated.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.util.ArrayList;

/**
 * 私信对话里的一条消息
 */
public class ChatItemBean {

	private String id;
	private String chat_from;// 发送者uid
	private String add_time;
	private String is_image;// "N" 文字
	private String content;
	private ArrayList<PictureBean> images;

	public String getId() {
		return id;
	}

	public String getChat_from() {
		return chat_from;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getIs_image() {
		return is_image;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<PictureBean> getImages() {
		return images;
	}
}
