/*
 * Shows a confirmation dialog for a message passed as a JSON string in the "data" extra, whose
 * "fid" and "message" fields give the sender id and the text shown. Cancel just closes the screen.
 * Confirm sends a DataDownload.registerJipushMessage request for that id with fixed arguments,
 * closes the screen at once, and broadcasts the server's reply through DataDownload when it
 * arrives.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.service.DataDownload;

public class ResponseDialogActivity extends BaseActivity{
	
	private Button btnCommit,btnCancel;
	private TextView tvMsg;
	private String msg;
	private String uid;
	private String data ;
	private DataDownload dataDownload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.mate_response_dialog);
		
		data = this.getIntent().getStringExtra("data");
		// If the extra is missing or the JSON cannot be parsed, uid and msg stay null and the
		// dialog shows an empty message.
		if(data!=null && !"".equals(data))
		{
			try {
				JSONObject jsonObject = new JSONObject(data);
				uid = jsonObject.getString("fid");
				msg = jsonObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		btnCommit = (Button)findViewById(R.id.mate_response_dialog_commit);
		btnCancel = (Button)findViewById(R.id.mate_response_dialog_cancel);
		tvMsg = (TextView)findViewById(R.id.mate_response_dialog_msg);
		tvMsg.setText(msg!=null?msg:"");
		dataDownload = new DataDownload();
		
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		btnCommit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DebugUtils.syso("fid:"+uid);
				// A progress dialog is kept in baseDialog so onFinish can dismiss it whether the
				// request succeeds or fails.
				baseDialog = getDialog();
				dataDownload.registerJipushMessage(uid, 2, false, 0, "", new AsyncHttpResponseHandler(){
					@Override
					public void onFinish() {
						super.onFinish();
						dismissDialog();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DebugUtils.syso(content);
						dataDownload.sendBoradcast(content);
						
					}});
				// The screen closes right after the request is sent; the response handlers still
				// run afterwards.
				finish();
			}});
	}
	
	
}
