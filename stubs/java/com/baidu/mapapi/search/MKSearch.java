// Stand-in for the Baidu search SDK's MKSearch: with no geocoding service, a reverse geocode
// answers (on the main thread, as the SDK does) with the point's coordinates as the address.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0: the answer is on its way. */
	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = String.format("%.6f, %.6f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
