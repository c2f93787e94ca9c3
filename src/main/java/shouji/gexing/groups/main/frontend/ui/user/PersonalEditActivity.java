/*
 * Lets the user edit one profile field, chosen by the "action" extra ("name" or "signature"),
 * starting from the "text" extra. onCreate fills the editor, sets the limit and the title, then
 * installs a watcher that trims input past the limit and updates the "count/max" label. Submitting
 * unchanged text just closes the screen. Otherwise the value is checked and sent with doGet, and a
 * 200 status returns the new text to the caller with result code 100.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

/**
 * 个人信息修改编辑
 */
public class PersonalEditActivity extends ModelActivity implements View.OnClickListener {
	private Button main_btn_edit;			// 提交按钮
	private EditText personal_data_edit;	// 编辑框
	private TextView personal_data_edit_tv;	// 已输入的字数
	private LinearLayoutCareIME input_ll;
	/**
	 * Limit in the units counted by StringUtils.getTextCount: 12 for "name" and 50 for
	 * "signature"; it stays 0 for any other action.
	 */
	private int maxTextCount;
	/**
	 * action picks the field and the request key; text is the value before editing and is compared
	 * against on submit.
	 */
	private String action, text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_personal_data_edit);
		super.onCreate(savedInstanceState);
		action = (String) getIntent().getExtras().get("action");
		text =(String) getIntent().getExtras().get("text");
		initView();
		personal_data_edit.requestFocus();
		
		if(action.equals("name")) {
			maxTextCount = 12;
			main_title_text.setText("修改昵称");
		}
		
		if(action.equals("signature")) {
			maxTextCount = 50;
			main_title_text.setText("修改签名");
		}

		// The count is a float, so the label shows it rounded: a count of 7.5 under the name limit
		// reads "8/12".
		float textCount = StringUtils.getTextCount(text);
		personal_data_edit_tv.setText(Math.round(textCount) + "/" + maxTextCount);
		// Must run after maxTextCount is set, because the watcher copies the limit when it is
		// created.
		setListener();
	}
	
	private void initView() {
		main_btn_edit = (Button) getViewById(R.id.main_btn_edit);
		main_btn_edit.setVisibility(View.VISIBLE);
		main_btn_edit.setText("提交");
		main_btn_edit.setOnClickListener(this);
		
		main_title_text.setVisibility(View.VISIBLE);
		
		personal_data_edit_tv = (TextView) getViewById(R.id.personal_data_edit_tv);
		personal_data_edit = (EditText) getViewById(R.id.personal_data_edit);
		input_ll = (LinearLayoutCareIME) getViewById(R.id.input_ll);
		
		personal_data_edit.setText(Html.fromHtml(text));
	}
	
	private void setListener() {
		personal_data_edit.addTextChangedListener(new TextWatcher() {
			
			private int maxCount = maxTextCount;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				String str = s.toString();
				
				float textCount = StringUtils.getTextCount(str);
				// Over the limit, the text is cut and put back. setText calls this method again
				// with the shorter string, and setSelection moves the cursor to the end because
				// setText resets it.
				if(textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					personal_data_edit.setText(str);
					personal_data_edit.setSelection(str.length());
				}
				
				textCount=StringUtils.getTextCount(str);
				personal_data_edit_tv.setText(Math.round(textCount) + "/" + maxCount);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		input_ll.setOnImeUiChangeListener(
				new LinearLayoutCareIME.ImeUiChangeListener() {
			@Override
			public void onImeUiChange(int state) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		doSubmit();
	}
	
	private void doSubmit() {
		String newChange = personal_data_edit.getText().toString();
		
		// Comparing with the starting text avoids a request when nothing changed.
		if(newChange.equals(text)) {
			finish();
			animationForOld();
		} else {
			
			// 更新用户昵称，必须是两个字大于四个字符
			if(action.equals("name")) {
				if(StringUtils.getTextCount(newChange) < 2) {
					
					toast("昵称最少2个中文字或4个英文字符");
					
				} else {
					doGet("nickname", newChange);
				}
			} else if(action.equals("signature")) {
				// A blank signature is replaced by a default text instead of being sent empty.
				if(newChange.trim().equals("")) {
					newChange = "个性签名代表你的范儿";
				}
				
				doGet("signature", newChange);
			}		
			
			
		}
	}
	
	private void doGet(final String key, final String text) {

		baseDialog = this.getDialog();

		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_data");
		params.put("abaca_module", "user");
		params.put("uid", this.getUID());
		// key is "nickname" or "signature", and the edited value is sent as a parameter next to
		// the uid.
		params.put(key, text);

		MainRestClient.get("http://mobile.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				try {
					JSONObject json = new JSONObject(content);

					// With this code the server's message is shown and the screen stays open.
					if (json.getString("code").equals("E0000001")) {
						toast(json.getString("msg"));
					} else {
						JSONObject json_data = json.getJSONObject("data");

						int status = json_data.getInt("status");
						
						if (status == 200) {
							Intent intent = new Intent();
							intent.putExtra("text", text);
							// The caller receives the new text under "text" with result code 100.
							setResult(100, intent);
							finish();
							animationForOld();
						}
					}
				} catch (JSONException e) {
					// An unparseable reply goes through the same toast as a network failure.
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				
				toast("更改签名失败");
			}

			@Override
			public void onFinish() {

				// Runs after both success and failure, so the progress dialog from getDialog is
				// closed either way.
				if (baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
					baseDialog = null;
				}
			}
		});
	}
}
