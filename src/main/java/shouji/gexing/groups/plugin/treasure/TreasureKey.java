/*
 * Static helpers for the treasure key. They hold a process-wide random pick in 0–4 that decides
 * whether showKey runs its listener, and fetch a key into GeXingApplication's key field. They also
 * report whether the treasure feature is unlocked for this app version.
 */
package shouji.gexing.groups.plugin.treasure;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;

public class TreasureKey {
	private static Random mRandom = new Random();
	private static String key = "";

	private static int randomInt() {
		// nextInt(5) already returns 0 to 4, so abs never changes the value.
		return Math.abs(mRandom.nextInt(5));
	}

	private static int currentInt;
	private static boolean random = false;

	/**
	 * Can be called again to choose a new pick; showKey only calls it when no pick has been made
	 * yet.
	 */
	public static void random() {
		currentInt = randomInt();
		random = true;
	}

	private static boolean show(int randomInt) {
		return randomInt == currentInt;
	}

	public static void showKey(int ranldomInt, ShowKeyListener showKeyListener) {
		if (random == false) {
			// 尚未随机时先进行随机处理
			random();
		}
		// If the pick is 3, only showKey(3, ...) runs the listener, so a fixed argument in 0–4
		// matches one time in five, and arguments outside that range never match.
		if (show(ranldomInt)) {
			// do show key
			showKeyListener.showKey();
		}
	}

	public static void getKey() {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_key");
		params.put("abaca_module", "treasurebox");
		MainRestClient.get("http://app.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("code").equals(
									"E0000000")) {
								// The key is stored only when the reply code is "E0000000";
								// otherwise the previous value is kept.
								GeXingApplication.getInstance().key = json
										.getString("data");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * 密码本功能是否可用,
	 * 
	 * @return true 可用 ,false 不可用.
	 */
	public static boolean canUseFilter() {
		// Returns false whenever the version lookup or the check throws.
		boolean use = false;
		try {
			use = TreasureVersionCheck.init(GeXingApplication.getInstance())
					.checkLock();
		} catch (Exception e) {
		}
		return use;

	}
}
