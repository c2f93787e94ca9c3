/*
 * Serializable pair of a LeaveUserBean and a LeaveTextBean with plain getters and setters; both
 * stay null until set.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.model;

import java.io.Serializable;

public class LeaveContentBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private LeaveUserBean user;
	private LeaveTextBean text;
	
	public LeaveUserBean getUser() {
		return user;
	}
	public void setUser(LeaveUserBean user) {
		this.user = user;
	}
	public LeaveTextBean getText() {
		return text;
	}
	public void setText(LeaveTextBean text) {
		this.text = text;
	}
}
