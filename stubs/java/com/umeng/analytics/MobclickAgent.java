// Stand-in for Umeng analytics' MobclickAgent: sessions and events go to the log; online
// parameters come from the local store "umeng_online_config" (SharedPreferences), empty unless
// a test or a start step fills it.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {
	public static final String CONFIG_STORE = "umeng_online_config";
	private static UmengOnlineConfigureListener configListener;

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "session start " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "session end " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}

	/** An online parameter, or "" when the store has none, as the SDK answers. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_STORE, Context.MODE_PRIVATE).getString(key, "");
	}

	/** The store is local, so an update brings no new data: the listener hears null. */
	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (configListener != null) {
					configListener.onDataReceived(null);
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		configListener = listener;
	}
}
