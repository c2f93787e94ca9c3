/*
 * Serializable holder for one family record: id, name, avatar, type, creator id and name, creation
 * time and message. Every field is a String read and written through plain getters and setters
 * with no checks, and each stays null until set. The fixed serialVersionUID keeps serialized
 * instances readable as long as the field names and types stay the same.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.io.Serializable;

public class FamilyNewsBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The id and the creation time are Strings too, so callers parse them if they need numbers or
	 * dates.
	 */
	private String family_id;
	private String family_name;
	private String family_avatar;
	private String family_type;
	private String family_create_id;
	private String family_create_name;
	private String family_create_time;
	private String family_message;
	
	public String getFamily_id() {
		return family_id;
	}
	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}
	public String getFamily_name() {
		return family_name;
	}
	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}
	public String getFamily_avatar() {
		return family_avatar;
	}
	public void setFamily_avatar(String family_avatar) {
		this.family_avatar = family_avatar;
	}
	public String getFamily_type() {
		return family_type;
	}
	public void setFamily_type(String family_type) {
		this.family_type = family_type;
	}
	public String getFamily_create_id() {
		return family_create_id;
	}
	public void setFamily_create_id(String family_create_id) {
		this.family_create_id = family_create_id;
	}
	public String getFamily_create_name() {
		return family_create_name;
	}
	public void setFamily_create_name(String family_create_name) {
		this.family_create_name = family_create_name;
	}
	public String getFamily_create_time() {
		return family_create_time;
	}
	public void setFamily_create_time(String family_create_time) {
		this.family_create_time = family_create_time;
	}
	public String getFamily_message() {
		return family_message;
	}
	public void setFamily_message(String family_message) {
		this.family_message = family_message;
	}
}
