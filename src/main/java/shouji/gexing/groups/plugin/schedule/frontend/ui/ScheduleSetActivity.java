/*
 * Settings menu for a timetable, opened with the same raw schedule JSON as the timetable screen.
 * On creation it reads data.uid from that JSON. Share builds a share URL containing the uid and
 * opens the QR-code generator with it. Ask opens the scanner, set opens the editor in edit mode,
 * and help shows three tip images. Share, ask and set each finish this screen after starting the
 * next one.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasureTipsActivity;
import shouji.gexing.groups.plugin.schedule.zxing.activity.CaptureActivity;

/**   
 * Title:设置
 */
public class ScheduleSetActivity extends BaseActivity implements View.OnClickListener{
	private String response;
	private String uid; 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_set);
		
		response = getIntent().getStringExtra("response");
		try {
			JSONObject jsobject = new JSONObject(response);
			JSONObject js_data = (JSONObject) jsobject.get("data");
			// If parsing fails, uid stays null and the share URL ends in the text "null".
			uid = js_data.getString("uid");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.findViewById(R.id.schedule_set_back_iv).setOnClickListener(this);
		this.findViewById(R.id.schedule_set_iv_share).setOnClickListener(this);
		this.findViewById(R.id.schedule_set_iv_ask).setOnClickListener(this);
		this.findViewById(R.id.schedule_set_iv_set).setOnClickListener(this);
		this.findViewById(R.id.schedule_set_iv_help).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	   
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_set_back_iv:
			this.finish();
			this.animationForOld();
			break;
		case R.id.schedule_set_iv_share:
			// The uid query parameter selects which schedule the QR code shares.
			String urlstr = "http://api.schedule.example/t/index.php?abaca_module=schedule&abaca_action=api_share_schedule&uid="
					+ uid;
			Intent intent_qr = new Intent(this, GenerateQRCodeActivity.class);
			intent_qr.putExtra("urlstr", urlstr);
			startActivity(intent_qr);
			animationForNew();
			
			//最后销毁Activity
			this.finish();
			break;
		case R.id.schedule_set_iv_ask:
			Intent openCameraIntent = new Intent(this,CaptureActivity.class);
		    
		    // Request code 0 is the only one used; onActivityResult does not check it.
		    startActivityForResult(openCameraIntent, 0);
		    animationForNew();
		    
			//最后销毁Activity
		    this.finish();
			break;
		case R.id.schedule_set_iv_set:
			Intent intent = new Intent(ScheduleSetActivity.this,ScheduleEditActivity.class);
			intent.putExtra("response", response);
			// false marks edit mode; the entry screen sends true for a new timetable.
			intent.putExtra("iaadd", false);
			startActivity(intent);
			animationForNew();
			
			// 最后销毁Activity
			this.finish();
			break;
		case R.id.schedule_set_iv_help:
			Intent tips_intent = new Intent();
			ArrayList<Integer> mList = new ArrayList<Integer>();
			tips_intent.setClass(this, TreasureTipsActivity.class);
			// The tips screen receives these drawable ids in this order through the "tips" extra.
			mList.add(R.drawable.schedule_tips_1);//直接添加图片
			mList.add(R.drawable.schedule_tips_2);//直接添加图片
			mList.add(R.drawable.schedule_tips_3);//直接添加图片
			// "type" 0 and "help" are read by the tips screen.
			tips_intent.putExtra("type", 0);
			tips_intent.putExtra("help", "help");
			tips_intent.putIntegerArrayListExtra("tips", mList);
			startActivity(tips_intent);
			animationForNew();
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan carries the "result" extra; it is logged and not used further.
		if (resultCode == RESULT_OK) {
		     String urlScan = data.getExtras().getString("result");
		     DebugUtils.error("urlScan--------", urlScan);
		 }
	}
}
