/*
 * Holds one family record as received from elsewhere: id, name, avatar, type, creator id, name and
 * time as strings, the description and label lists as string arrays, and an int for the viewer's
 * identity in the family. Each getter returns its field and each setter assigns it directly, with
 * no checks or conversion. Null values are kept as given, and the arrays are stored and returned
 * by reference.
 */
package shouji.gexing.groups.main.frontend.ui.family.model;

public class FamilyBean {
	
	private String family_id;
	private String family_name;
	private String family_avatar;
	private String family_type;
	private String family_create_id;
	private String family_create_name;
	private String family_create_time;
	/**
	 * Both arrays are kept by reference, so a caller that edits an element of a returned array
	 * also changes what this bean holds.
	 */
	private String[] family_des;
	private String[] family_label;
	/**
	 * As a primitive int it reads 0 until it is set and can never be null, unlike the string
	 * fields.
	 */
	private int in_family_identity;
	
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
	public String[] getFamily_des() {
		return family_des;
	}
	public void setFamily_des(String[] family_des) {
		this.family_des = family_des;
	}
	public String[] getFamily_label() {
		return family_label;
	}
	public void setFamily_label(String[] family_label) {
		this.family_label = family_label;
	}
	public int getIn_family_identity() {
		return in_family_identity;
	}
	public void setIn_family_identity(int in_family_identity) {
		this.in_family_identity = in_family_identity;
	}
	
	
	
}
