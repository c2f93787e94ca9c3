/*
 * Runs a background service that registers a GPS monitor, records a device identifier, and starts
 * a timer that reports the logged-in user's uid to a tracking endpoint. The timer period defaults
 * to thirty minutes but can be replaced by an analytics config value read at creation. onDestroy
 * cancels the timer. The static layoutContext must be assigned before the service is created,
 * because onCreate reads the telephony service through it.
 */
package shouji.gexing.groups.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import shouji.gexing.framework.gps.RegistrationBroadcast.RegistrationGPSMonitorManager;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;

public class MainService extends Service implements Runnable {

	/**
	 * Telephony device id, or the secure Android ID when that is null; set in onCreate and shared
	 * statically.
	 */
	public static String deviceno;

	public static Context layoutContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Period in milliseconds: 1000 * 60 * 30 = 1,800,000, which is thirty minutes. It is static,
	 * so a value set by one onCreate stays for later instances.
	 */
	private static int Task_CYCLE_TIME = 1000 * 60 * 30;

	@Override
	public void onCreate() {
		super.onCreate();

		RegistrationGPSMonitorManager.getInstance().initRegistrationGPSMonitorManager(this);

		TelephonyManager tm = (TelephonyManager) layoutContext.getSystemService(Context.TELEPHONY_SERVICE);
		deviceno = tm.getDeviceId();
		if (deviceno == null) {
			deviceno = getDeviceId_2();
		}
		// A non-empty config string is used as milliseconds, so "600000" gives ten minutes; a
		// value that fails to parse keeps the current period.
		String cycle_time = MobclickAgent.getConfigParams(this, "message_cycle_time");
		if (cycle_time != null && !"".equals(cycle_time)) {
			try {
				Task_CYCLE_TIME = Integer.parseInt(cycle_time);
			} catch (Exception e) {
			}
		}
		Task_Post_Message();

	}

	private Timer timer;

	/**
	 * The first run fires after one second, then every Task_CYCLE_TIME ms. Each run reads the uid
	 * again, so a user who logs in later is reported without restarting the timer.
	 */
	private void Task_Post_Message() {
		TimerTask task = new TimerTask() {
			public void run() {
				if (!"".equals(getUID())) {
					cycleMessage(getUID());
				}
			}
		};
		// Kept in a field so onDestroy can cancel it.
		timer = new Timer();
		timer.schedule(task, 1000, Task_CYCLE_TIME);
	}

	/**
	 * 上报当前用户的 uid
	 */
	public static void cycleMessage(String uid) {
		// Without a uid no request is sent.
		if (uid == null || "".equals(uid)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// Logs the full request URL with uid appended as a query parameter.
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://z.track.example/common/track?from=mobile", params));
		// The success handler ignores the response body.
		MainRestClient.getInstance().get("http://z.track.example/common/track?from=mobile", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {

	}

	/**
	 * 获取当前登录用户的 uid，未登录时返回空字符串
	 */
	public String getUID() {
		// A missing user object or a null user id both give "", which the timer task treats as
		// logged out.
		if (GeXingSSOManager.getInstance().getCurrentUserObj() == null) {
			return "";
		}
		if (GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() == null) {
			return "";
		}
		return GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
	}

	private String getDeviceId_2() {
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}

}
