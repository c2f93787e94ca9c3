/*
 * Holds a photo's ID and URL; both getters return an empty string instead of null, so callers need
 * no null checks.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

public class Photo {
	private String photo_id;
	private String photo_url;
	public String getPhoto_id() {
		return photo_id==null?"":photo_id;
	}
	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}
	public String getPhoto_url() {
		return photo_url==null?"":photo_url;
	}
	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
}
