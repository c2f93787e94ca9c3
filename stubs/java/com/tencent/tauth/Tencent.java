// Stand-in for the QQ SDK's Tencent (QQ sign-in) with no QQ app or server: login completes
// with this device's openid (made once, kept in the store "tencent_tauth") and a fresh
// access_token, so the app's own bind/register flow runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** Returns 0; the listener hears the answer on the main thread. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences store = context.getSharedPreferences("tencent_tauth", Context.MODE_PRIVATE);
		String openid = store.getString("openid_" + appId, null);
		if (openid == null) {
			openid = hex();
			store.edit().putString("openid_" + appId, openid).commit();
		}
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openid);
			response.put("access_token", hex());
			response.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	/** Login never leaves for another activity, so no result is for this SDK. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static String hex() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
