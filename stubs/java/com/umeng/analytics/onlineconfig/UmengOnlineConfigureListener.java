// Stand-in for Umeng's online-config listener: told when an online-config update has finished.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	/** data holds the parameters that changed, or null when none did. */
	void onDataReceived(JSONObject data);
}
