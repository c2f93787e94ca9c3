/*
 * Baidu map overlay item that also carries a conversation, so code holding the marker can reach
 * its data through getUser. The field stays null until setUser is called.
 */
package shouji.gexing.groups.plugin.visit.service.bean;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlayItem extends OverlayItem {

	private ConversationBean user ;
	
	public MyOverlayItem(GeoPoint arg0, String arg1, String arg2) {
		super(arg0, arg1, arg2);
	}
	
	
	public ConversationBean getUser() {
		return user;
	}
	
	public void setUser(ConversationBean user) {
		this.user = user;
	}
}
