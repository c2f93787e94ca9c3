/*
 * Loads the current user's questionnaire completion, then gates the treasure page behind it.
 * completion starts at 0 and changes only on a successful reply, so a tap before the reply arrives
 * is treated as too low. With enough completion, the button marks the treasure feature unlocked
 * through TreasureVersionCheck and opens the treasure web page. The fetched value is also saved
 * under a key that includes the app version.
 */
package shouji.gexing.groups.plugin.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

public class TreasureActivity extends ModelActivity {
	private int completion;

	public TreasureActivity() {
		completion = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_change);
		Button btn = (Button) getViewById(R.id.to_treasure);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A threshold of 8: with completion 7 the user gets the toast and the screen
				// closes; with 8 or more the page opens.
				if (completion < 8) {
					toast("问卷完成度过低,请完善您的问卷调查");
					finish();
					animationForOld();
				} else {
					try {
						// Any exception from the unlock, such as a failed package lookup, is
						// ignored, and the web page still opens.
						TreasureVersionCheck.init(TreasureActivity.this)
								.unLock(true);
					} catch (Exception e) {
					}
					Intent intent = new Intent(getApplicationContext(),
							WebViewActivity.class);
					intent.putExtra("mode", Action.treasure_url);
					startActivityForNew(intent);
				}
			}
		});
		// 获取问卷完成度
		doGetCompletion();
	}

	private void doGetCompletion() {
				RequestParams params = new RequestParams();
				params.put("abaca_action", "api_get_complete");
				params.put("abaca_module", "questionpaper");
				params.put("uid", getUID());
				MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgressDialog(TreasureActivity.this, "正在获取问卷调查度");
					}

					@Override
					public void onFinish() {
						dismissProgressDialog();
					}
					
					@Override
					public void onSuccess(String response) {
						// The reply is used only while the progress dialog is still showing.
						if (dialog != null && dialog.isShowing()) {
							DebugUtils.debug(TAG, response);
							try {
								JSONObject json = new JSONObject(response);
								completion = json.getInt("data");
								// The key is "completion" plus the result of
								// ContextUtils.getVersion, so a value saved by another app version
								// is kept apart.
								SpUtils.saveToLocal(TreasureActivity.this, null,
										"completion"+ContextUtils.getVersion(TreasureActivity.this), completion);
							} catch (Exception e) {
								// Parse errors are passed on as failures with the raw body, so
								// onFailure can still try to read a "code" field from it.
								onFailure(e, response);
							}
						}
					}
					
					@Override
					public void onFailure(Throwable error, String string) {
						// With no body there is no code to read, so the generic message is shown.
						if (string == null) {
							toast("获取问卷调查度失败");
							return;
						}
						try {
							String code = new JSONObject(string).getString("code");
							// "E0000000" is read as "not yet taken part". If the body is not JSON,
							// only a stack trace is printed and no toast appears.
							if (code.equals("E0000000")) {
								toast("您还没有参与问卷调查");
							} else {
								toast("获取问卷调查度失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
	}
}
