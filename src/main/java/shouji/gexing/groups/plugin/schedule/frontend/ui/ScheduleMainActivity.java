/*
 * Entry screen of the schedule feature. On creation it asks the server for the current user's
 * schedule and keeps both the raw body and its "data" object. If data.schedule is empty, the
 * create button becomes "create"; otherwise it becomes "enter". Tapping it then opens the editor
 * in add mode or the timetable screen. The ask button opens the QR scanner in both cases.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.schedule.bean.CourseBean;
import shouji.gexing.groups.plugin.profiles.http.RestClient;
import shouji.gexing.groups.plugin.schedule.zxing.activity.CaptureActivity;

/**
 * @description 项目入口页面
 */
public class ScheduleMainActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "MainActivity";
    //一共3个按钮
    private ImageView back_iv;
    private ImageView create_iv;
    private ImageView ask_iv;
    private Dialog dialog;
    private ArrayList<String> list_source;
    
    /**
     * Stays null until a successful response is parsed; onClick ignores the create button until
     * then.
     */
    JSONObject data_object;
    //课程表详细信息
    private ArrayList<ArrayList<CourseBean>> schedule_date;
    {
    	schedule_date = new ArrayList<ArrayList<CourseBean>>();
    };
    /**
     * Raw body of the last response, "" until one arrives; forwarded unchanged to the next screen.
     */
    private String respons ="";
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main);
		
	     back_iv = (ImageView) this.findViewById(R.id.schedule_main_back_iv);
	     create_iv = (ImageView) this.findViewById(R.id.schedule_main_create_iv);
	     ask_iv = (ImageView) this.findViewById(R.id.schedule_main_ask_iv);
		        
	     back_iv.setOnClickListener(this);
	     create_iv.setOnClickListener(this);
	     ask_iv.setOnClickListener(this);

	     // The request runs asynchronously, so its callbacks fire after onCreate returns; dialog
	     // is assigned afterwards, and every callback null-checks it before dismissing.
	     loadDate(getUID());
	     
	     dialog = getDialog();
	}
	
	private void loadDate(String uid) {
		
		RequestParams params =new RequestParams();
	    // Action and module select the server endpoint; uid picks whose schedule is returned.
	    params.put("abaca_action", "api_get_schedule");
	    params.put("abaca_module", "schedule");
	    params.put("uid", uid);
		getschedule(params);
	    
	}
	private void getschedule(RequestParams params) {
		String url = "http://api.schedule.example/t/index.php";
		RestClient.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				
			}
			@Override
			public void onSuccess(String response) {
				// A null body is stored as "", which keeps the create-button branch from starting
				// a screen.
				respons = response==null?"":response;
				DebugUtils.error(logTag , "onSuccess is run"); 
				try{
					JSONObject jsobject = new JSONObject(response);
					data_object = (JSONObject) jsobject.get("data");
					Gson gson = new Gson();
					ArrayList<CourseBean> course_List =  gson.fromJson(data_object.getString("course"), 
							new TypeToken<ArrayList<CourseBean>>(){}.getType());
					
					// Replaces the empty initial list; the result is kept in this field only.
					schedule_date = gson.fromJson(data_object.getString("schedule"),
							new TypeToken<ArrayList<ArrayList<CourseBean>>>(){}.getType());
					// An empty schedule string means the user has no timetable yet; the ask image
					// is set the same in both branches.
					if(data_object.getString("schedule").equals("")){
						create_iv.setBackgroundResource(R.drawable.schedule_create);
						ask_iv.setBackgroundResource(R.drawable.schedule_ask);
					}else{
						create_iv.setBackgroundResource(R.drawable.schedule_into);
						ask_iv.setBackgroundResource(R.drawable.schedule_ask);
					}
					
				}catch(JSONException e){
					e.printStackTrace();
				}
			} 
			@Override
			public void onFailure(Throwable e, String response) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DebugUtils.error(logTag , "onFinish is run");
			}   		
	    	});
	    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_main_back_iv:
			this.finish();
			this.animationForOld();
			break;
		case R.id.schedule_main_create_iv:
			try {
				// Tapped before the response arrived: do nothing.
				if (data_object == null) break;
				if(!respons.equals("") && data_object.getString("schedule").equals("")){
					Intent intent = new Intent(this,ScheduleEditActivity.class);
					intent.putExtra("response", respons);
					// "iaadd" true tells the editor to create a new timetable; the settings screen
					// sends false.
					intent.putExtra("iaadd", true);
					startActivity(intent);
					animationForNew();
				}else if(!respons.equals("") && !data_object.getString("schedule").equals("")){
					goToSchedule(respons);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.schedule_main_ask_iv:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivity(openCameraIntent);
			animationForNew();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void goToSchedule(String response){
		// Dismissed here because this activity finishes right after starting the next one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		Intent intent = new Intent(ScheduleMainActivity.this,ScheduleHomeActivity.class);
		intent.putExtra("response", response);
		startActivity(intent);
		animationForNew();
		
		//destroy this Activity
		this.finish();
	}
}
