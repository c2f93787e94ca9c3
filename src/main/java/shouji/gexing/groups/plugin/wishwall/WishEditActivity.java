/*
 * Form screen for posting a new wish. The submit button checks that the title and content are not
 * blank after trimming, then sends them to the server while a progress dialog shows. On a success
 * code the screen shows a toast and closes; otherwise it shows the server's message. Any transport
 * or parse failure shows a generic failure toast.
 */
package shouji.gexing.groups.plugin.wishwall;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class WishEditActivity extends ModelActivity {

	private Button back;
	private Button wish_new;
	private EditText wish_title;
	private EditText wish_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_new);
		initView();
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				animationForOld();
			}
		});
		wish_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = wish_title.getText().toString();
				String content = wish_content.getText().toString();
				if (title.trim().equals("")) {
					toast("愿望名称不能为空");
				} else if (content.trim().equals("")) {
					toast("愿望内容不能为空");
				} else {
					doSubmit(title, content);
				}
			}
		});
	}

	private void initView() {
		back = (Button) getViewById(R.id.wish_back);
		wish_new = (Button) getViewById(R.id.wish_new);
		wish_new.setBackgroundResource(R.drawable.wish_submit);
		wish_title = (EditText) getViewById(R.id.wish_et_title);
		wish_content = (EditText) getViewById(R.id.wish_et_content);
	}

	/**
	 * Only title and content vary. Image and address are sent empty and the coordinates are fixed
	 * at 0.0, so the post carries no location.
	 */
	private void doSubmit(String title, String content) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_publish_post");
		params.put("abaca_module", "bbs");
		params.put("jid", JID);
		params.put("title", title);
		params.put("content", content);
		params.put("image", "");
		params.put("address", "");
		params.put("latitude", "0.0");
		params.put("longitude", "0.0");
		MainRestClient.get("http://app.example/t/index.php",params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The dialog is created when the request starts and dismissed in onFinish, so it
				// stays up for the whole request.
				baseDialog = getDialog();
			}
			
			@Override
			public void onFinish() {
				dismissDialog();
			}
			
			@Override
			public void onSuccess(String content) {
				DebugUtils.debug(ModelActivity.TAG, content);
				try {
					JSONObject json = new JSONObject(content);
					// Success is judged only by this code. Any other code keeps the screen open
					// and shows msg, and a missing code or msg throws JSONException, which goes to
					// onFailure.
					if (json.getString("code").equals(
							"E0000000")) {
						toast("提交成功...");
						finish();
					} else {
						toast(json.getString("msg"));
					}
				} catch (JSONException e) {
					onFailure(e,content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("提交失败...");
			}

		});
	}

}
