/*
 * Pairs a content string with an int type code for one attachment.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

/**
 * 帖子附件：content是图片地址，type 1图片 3音乐 4视频
 */
public class TextBean {

	private String content;
	private int type;

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
