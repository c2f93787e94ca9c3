/*
 * Reacts to a location broadcast tagged LOCATION_TYPE "2" by telling a companion friend that the
 * user has left home. After checking the uid, it asks DataDownload for the friend tied to the GPS
 * coordinates held in Configs, parses the reply with Gson, and shares the same coordinates with
 * the returned fid. The share request is sent only from inside the first request's success
 * handler.
 */
package shouji.gexing.groups.plugin.mate.frontend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import shouji.gexing.framework.gps.Configs;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.plugin.mate.service.DataDownload;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendResultBean;

/**
 * 离开起始点接收器
 */
public class LeaveHomeReceiver extends BroadcastReceiver {

	private DataDownload dataDownload = new DataDownload();
	private SharedPreferences sp = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other LOCATION_TYPE value, or a missing extra, is ignored.
		if ("2".equals(intent.getStringExtra("LOCATION_TYPE"))) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The preference defaults to true, so sharing stays on until it is turned off.
			if (sp.getBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", true)) {
				String uid = intent.getStringExtra("uid");
				String currentUid = getCurrentUID();
				// Stops when the broadcast has no uid, nobody is logged in, or the uid belongs to
				// another user.
				if (uid == null || "".equals(currentUid) || !uid.equals(currentUid)) {
					return;
				}
				dataDownload.getMyFriendsByGPS(uid, Configs.latitude, Configs.longitude, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						MyFriendResultBean list = null;
						Gson gson = new Gson();
						try {
							list = gson.fromJson(content, new TypeToken<MyFriendResultBean>() {
							}.getType());
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						// Malformed JSON leaves list null, so no share is sent.
						if (list != null && list.getData() != null) {
							String fid = list.getData().getFid();
							dataDownload.shareMyPoint(fid, Configs.latitude, Configs.longitude, "您的结伴好友刚刚离开家", "您的结伴好友刚刚离开家", new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							});
						}

					}
				});
			}
		}

	}

	/**
	 * Returns "" both when there is no user object and when its user id is null.
	 */
	private String getCurrentUID() {
		if (GeXingSSOManager.getInstance().getCurrentUserObj() == null) {
			return "";
		}
		String userId = GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
		return userId == null ? "" : userId;
	}
}
