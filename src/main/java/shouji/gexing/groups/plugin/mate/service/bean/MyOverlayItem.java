/*
 * Map overlay marker that also carries the GPS user it stands for, so a handler for a tapped
 * marker can get that user's data.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlayItem extends OverlayItem {

	
	public MyOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	/**
	 * Not set by the constructor; it stays null until setUser is called.
	 */
	private GPSUserBean user;

	public GPSUserBean getUser() {
		return user;
	}

	public void setUser(GPSUserBean user) {
		this.user = user;
	}
}
