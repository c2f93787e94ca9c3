/*
 * Takes a key typed by the user, checks it against a remote service, and on success opens
 * QuestionActivity with the question URL the service returns. Tapping the submit button calls
 * doCheck. It rejects keys that are not six characters long; otherwise it sends a GET whose
 * handler shows the inherited progress dialog on start and parses the JSON reply. A valid reply is
 * saved to the "treasure" preferences under "checked" and "questionurl", so later screens can
 * reuse it. The qusitonUrl field carries the URL from the response handler to startNewActivity.
 */
package shouji.gexing.groups.plugin.treasure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;

public class KeyActivity extends UpdateActivity implements View.OnClickListener {
	private EditText key_et;
	private Button submit_btn;
	private String qusitonUrl;
	String newVersionUrl;
	int size;
	String oldstr = "";

	/**
	 * Replaced with a new handler on every valid submit, so only the latest request's handler is
	 * kept here.
	 */
	private AsyncHttpResponseHandler checkHandler;

	private Button back_iv;
	/**
	 * Set after init(), and the focus listener reads it, so it must be assigned before the key
	 * field can gain focus.
	 */
	private InputMethodManager mInputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_key);
		init();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Adds a single "确定" button that only cancels the dialog, then shows it.
	 */
	private void showErrorDialog(AlertDialog.Builder builder) {
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void init() {
		initView();
		setListener();
	}

	private void initView() {
		key_et = (EditText) getViewById(R.id.key_et);
		submit_btn = (Button) getViewById(R.id.ok);
		back_iv = (Button) getViewById(R.id.back);
	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		key_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared when focus arrives and is not restored when focus leaves.
				if (hasFocus) {
					key_et.setHint("");
					mInputMethodManager.showSoftInput(key_et, 0);
				}
			}
		});
	}

	protected void startNewActivity() {
		Intent intent = new Intent(getApplicationContext(),
				QuestionActivity.class);
		// QuestionActivity reads this extra and falls back to the saved "questionurl" preference
		// when it is missing or empty.
		intent.putExtra("questionurl", qusitonUrl);
		startActivity(intent);
		animationForNew();
	}

	private void doCheck(String key) {
		// Only the length is checked: "12345" gets the toast and no request, while any six
		// characters, such as "abcdef", are sent.
		if (key.length() != 6) {
			Toast.makeText(KeyActivity.this, "密码大于或者小于六位", Toast.LENGTH_LONG)
					.show();
		} else {
			RequestParams params = new RequestParams();
			params.put("abaca_action", "api_check_key");
			params.put("abaca_module", "treasurebox");
			params.put("keycode", key);
			checkHandler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The reply is handled only while the progress dialog is still showing;
					// otherwise it is dropped silently.
					if (dialog != null && dialog.isShowing()) {
						Log.i("content", content);
						dismissProgressDialog();
						try {
							JSONObject json = new JSONObject(content);
							JSONObject data = (JSONObject) json.get("data");
							// A status other than 200 means the key was rejected. A missing "data"
							// or "status" field throws JSONException, which leads to the retry
							// toast below.
							if (data.getInt("status") == 200) {
								qusitonUrl = (String) data.get("url");
								DebugUtils.syso(qusitonUrl);
								SpUtils.saveToLocal(KeyActivity.this,
										"treasure", "checked", true);
								SpUtils.saveToLocal(KeyActivity.this,
										"treasure", "questionurl", qusitonUrl);
								startNewActivity();
							} else {

								showErrorDialog(getDialog(KeyActivity.this,
										"提示", "密码错误，请在找找!"));
							}
						} catch (JSONException e) {
							// onFinish is called by hand here before the toast is shown.
							onFinish();
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "校验失败，请稍后重试",
									Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onStart() {
					showProgressDialog(KeyActivity.this, "正在校验,请稍后");

				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Failure dismisses the dialog itself, because this handler does not override
					// onFinish.
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "连接网络失败 请检查网络设置",
							Toast.LENGTH_LONG).show();
				};
			};
			MainRestClient.get("http://app.example/t/index.php", params,
					checkHandler);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			doCheck(key_et.getText().toString());

			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
