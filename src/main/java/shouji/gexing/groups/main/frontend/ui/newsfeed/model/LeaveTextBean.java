/*
 * Holds one message's time and its content, text in content or picture address strings in pic;
 * Serializable with a fixed version id of 1.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.io.Serializable;
import java.util.List;

/**
 * 留言的内容：文字（含表情代码）或图片地址
 */
public class LeaveTextBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String time;
	private String content;
	private List<String> pic;

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPic() {
		return pic;
	}
}
