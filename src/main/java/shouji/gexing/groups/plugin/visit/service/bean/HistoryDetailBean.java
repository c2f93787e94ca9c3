/*
 * Serializable holder that pairs one user's profile with a list of conversation entries. Both
 * fields start null and are set and read only through the plain accessors below.
 */
package shouji.gexing.groups.plugin.visit.service.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryDetailBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private ArrayList<ConversationBean> result ;
    private UserInfoBean userinfo ;
    
	
	
	public UserInfoBean getUserinfo() {
		return userinfo;
	}
	
	public void setUserinfo(UserInfoBean userinfo) {
		this.userinfo = userinfo;
	}

	public ArrayList<ConversationBean> getResult() {
		return result;
	}
	
	public void setResult(ArrayList<ConversationBean> result) {
		this.result = result;
	}
    
}
