/*
 * Lets the user type a custom course name and submit it to the server. A counter under the field
 * shows the current length over 3. On confirm, a blank name gets a toast; otherwise sendDate calls
 * api_add_course with the user's uid. When the reply parses, it returns course_name and course_id
 * to the caller as RESULT_OK and closes. Failures show a toast and keep the screen open.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.profiles.http.RestClient;

/**   
 * Title:课程表
 */
public class ScheduleTextActivity extends BaseActivity implements View.OnClickListener{
	private EditText editText;
	private TextView counttv;
	private String content_str;
	private Dialog dialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_et_change);
		
		editText = (EditText) this.findViewById(R.id.schedule_et_change_et);
		counttv = (TextView) this.findViewById(R.id.schedule_et_change_tv_info);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,//输入前和输入后
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Counter text only, e.g. two characters show "2/3"; the watcher does not block
				// longer input.
				counttv.setText(s.length() +"/3");
			}
		});
		
		this.findViewById(R.id.schedule_et_change_back_iv).setOnClickListener(this);
		this.findViewById(R.id.schedule_et_change_sure_iv).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	   
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_et_change_back_iv:
			this.finish();
			this.animationForOld();
			break;
		case R.id.schedule_et_change_sure_iv:
			content_str = editText.getText().toString();
			
			// Whitespace-only input is rejected, but a valid name is sent untrimmed.
			if(content_str.trim().equals("")){
				Toast.makeText(ScheduleTextActivity.this, "请填写自定义课程名称", Toast.LENGTH_SHORT).show();
			}else {
				sendDate(getUID(),content_str);
			}
			break;
		}
	}
	
	private void sendDate(String uid,String course) {
		
		RequestParams params =new RequestParams();
	    params.put("abaca_action", "api_add_course");
	    params.put("abaca_module", "schedule");
	    params.put("course", course);
	    params.put("uid", uid);
	    
	    // Fetched for each request and dismissed in onFinish, which runs after both success and
	    // failure.
	    dialog = getDialog();
	    
		RestClient.get("http://api.schedule.example/t/index.php", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				DebugUtils.error("AddCourse", response);
				
				try{
					
					JSONObject jsobject = new JSONObject(response);
					// getJSONObject and getString throw JSONException when a key is missing, which
					// takes the toast path.
					JSONObject js_data = jsobject.getJSONObject("data");
					
					Intent intent = new Intent();
					intent.putExtra("course_name", js_data.getString("course"));
					intent.putExtra("course_id", js_data.getString("id"));
					// The caller reads "course_name" and "course_id" from this intent in its
					// onActivityResult.
					setResult(RESULT_OK, intent);
					finish();
					animationForOld();
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(ScheduleTextActivity.this, "添加课程失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				// The screen stays open so the user can retry; the dialog is still dismissed in
				// onFinish.
				Toast.makeText(ScheduleTextActivity.this, "添加课程失败", Toast.LENGTH_SHORT).show();
			}
	 
			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
