// Stand-in for the Baidu map SDK's BMapManager: the map and search stand-ins need no engine or
// key check, so init always succeeds and the listener hears of no error.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
