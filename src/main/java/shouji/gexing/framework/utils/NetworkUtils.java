/*
 * Reports whether the device has an active connected network and whether it is Wi-Fi.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 当前网络类型：-1 无网络，1 wifi，2 手机网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Every connected type other than Wi-Fi, not just mobile data, returns 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
