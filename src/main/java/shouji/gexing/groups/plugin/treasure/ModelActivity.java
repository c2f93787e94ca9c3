/*
 * Abstract base for the treasure screens. On create it forces portrait orientation and makes the
 * optional back bar act like the back key. It also asks Umeng MobclickAgent for online config and
 * stores the "jid" value in JID. It offers subclasses one reusable ProgressDialog, whose presence
 * their response handlers check, plus a long toast helper.
 */
package shouji.gexing.groups.plugin.treasure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.RegisterActivity;
import shouji.gexing.groups.main.frontend.ui.R;

public abstract class ModelActivity extends RegisterActivity {
	
	/**
	 * Static, so every subclass instance overwrites it with its own class name on create; the last
	 * screen created wins.
	 */
	public static String TAG = "";
	public String jsong;
	/**
	 * Default used until the online config callback supplies a value, and restored on any parse
	 * error or empty result.
	 */
	public String JID = "1704";
	/**
	 * Non-null only between showProgressDialog and dismissProgressDialog; subclasses test it to
	 * decide whether a reply is still wanted.
	 */
	public ProgressDialog dialog;
	public RelativeLayout main_back;
	public TextView main_title_text;
	public Button main_btn_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getName();

		main_back = (RelativeLayout) getViewById(R.id.main_back);
		main_title_text = (TextView) getViewById(R.id.main_title_text);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MobclickAgent.updateOnlineConfig(ModelActivity.this);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

			@Override
			public void onDataReceived(JSONObject data) {
				// Both branches end by reading the string "jid" from an object: a nested "jid"
				// object when the callback has data, or the stored "jid" config parameter parsed
				// as JSON when it does not.
				try {
					JSONObject obj = null;
					if (data != null) {
						obj = data.getJSONObject("jid");
					} else {
						jsong = MobclickAgent.getConfigParams(ModelActivity.this,
								"jid");
						obj = new JSONObject(jsong);
					}
					JID = obj.getString("jid");
				} catch (JSONException e) {
					e.printStackTrace();
					JID = "1704";
				}
				if (JID == null || JID.equals("")) {
					JID = "1704";
				}
			}
		});
		// May be null when the layout has no back bar, so the listener is attached only when it
		// was found.
		if (main_back != null) {
			main_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends a synthetic back-key press, so the back bar follows the same path as
					// the hardware back key.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK));
				}
			});
		}
	}

	// 进度条显示与消失
	protected void showProgressDialog(Context context, String msg) {
		// A new dialog is built only when none exists, so a second call while one is open keeps
		// the first message.
		if (dialog == null && !isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		dialog.show();
	}

	protected void dismissProgressDialog() {
		if (dialog != null && !isFinishing()) {
			dialog.dismiss();
			// Cleared so that the next showProgressDialog builds a fresh dialog with its own
			// message.
			dialog = null;
		}
	}

	// 短暂提示
	@Override
	protected void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

}
