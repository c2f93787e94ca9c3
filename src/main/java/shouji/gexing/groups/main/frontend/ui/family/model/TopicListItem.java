/*
 * Holds one topic row: the topic id, title and text, its creator's id and name, the id and name of
 * the family it belongs to, its picture list as a string array and its reply count. Each getter
 * returns its field and each setter assigns it directly, with no validation. Null strings and null
 * arrays pass through unchanged.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

public class TopicListItem {
	
	private String topic_id;
	private String topic_title;
	private String topic_content;
	private String topic_createuser_id;
	private String topic_createuser_name;
	
	private String topic_in_family_id;
	private String topic_in_family_name;
	/**
	 * The array is stored and returned by reference, so edits through a returned array show up in
	 * this item as well.
	 */
	private String[] topic_pic;
	/**
	 * Being an int, the reply count reads 0 until it is set.
	 */
	private int topic_reply_num;
	
	public String getTopic_in_family_id() {
		return topic_in_family_id;
	}
	public void setTopic_in_family_id(String topic_in_family_id) {
		this.topic_in_family_id = topic_in_family_id;
	}
	public String getTopic_in_family_name() {
		return topic_in_family_name;
	}
	public void setTopic_in_family_name(String topic_in_family_name) {
		this.topic_in_family_name = topic_in_family_name;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public String getTopic_title() {
		return topic_title;
	}
	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}
	public String getTopic_content() {
		return topic_content;
	}
	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}
	public String[] getTopic_pic() {
		return topic_pic;
	}
	public void setTopic_pic(String[] topic_pic) {
		this.topic_pic = topic_pic;
	}
	public int getTopic_reply_num() {
		return topic_reply_num;
	}
	public void setTopic_reply_num(int topic_reply_num) {
		this.topic_reply_num = topic_reply_num;
	}
	public String getTopic_createuser_id() {
		return topic_createuser_id;
	}
	public void setTopic_createuser_id(String topic_createuser_id) {
		this.topic_createuser_id = topic_createuser_id;
	}
	public String getTopic_createuser_name() {
		return topic_createuser_name;
	}
	public void setTopic_createuser_name(String topic_createuser_name) {
		this.topic_createuser_name = topic_createuser_name;
	}
	


}
