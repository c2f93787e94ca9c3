/*
 * Shows a Monday-to-Friday timetable built from the JSON string passed in the intent extra
 * "response". initdate reads data.schedule with Gson as a list of day lists and fills each weekday
 * column: entries 0–3 go into the four top text views and entries 4–7 into the four bottom ones.
 * If the device's short weekday name matches today, that column's text is tinted. The header shows
 * data.nickname, and tapping it opens that user's card using data.shareid. The settings button
 * passes the same raw response on to the settings screen.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.plugin.schedule.bean.CourseBean;

/**   
 * Title:课程表
 */
public class ScheduleHomeActivity extends BaseActivity implements View.OnClickListener{
private TextView nickname_tv;
	
	private LinearLayout monday_up_ll;
	private LinearLayout tuesday_up_ll;
	private LinearLayout wednesday_up_ll;
	private LinearLayout thursday_up_ll;
	private LinearLayout friday_up_ll;
	
	private LinearLayout monday_bot_ll;
	private LinearLayout tuesday_bot_ll;
	private LinearLayout wednesday_bot_ll;
	private LinearLayout thursday_bot_ll;
	private LinearLayout friday_bot_ll;
	
	/**
	 * Top-half text view ids in display order; setDate puts schedule entry i into the i-th id.
	 */
	private int[] textViewId_up = new int[]{R.id.schedule_home_item_up_tv1,
			R.id.schedule_home_item_up_tv2, 
			R.id.schedule_home_item_up_tv3, 
			R.id.schedule_home_item_up_tv4};
	
	/**
	 * Bottom-half ids; setDate fills these from schedule entries 4 to 7, so each day list needs at
	 * least eight entries.
	 */
	private int[] textViewId_bot = new int[]{R.id.schedule_home_item_bottom_tv1,
			R.id.schedule_home_item_bottom_tv2, 
			R.id.schedule_home_item_bottom_tv3, 
			R.id.schedule_home_item_bottom_tv4};
	
	private ArrayList<CourseBean> course_List;
	private String response;
	
	private String share_nickname="";
	private String share_id="";
	
	/**
	 * Index of today in day_string, or -1 when today's short name matches none of the five.
	 */
	private int day_index = -1;
	private String[] day_string = {"周一","周二","周三","周四","周五"};
	/**
	 * Kept in the same order as day_string, so day_index picks today's colour.
	 */
	private int[] day_color = {R.color.monday,
						R.color.tuesday,
						R.color.wednesday,
						R.color.thursday,
						R.color.friday};
	
	/**
	 * Rewritten for each column in the loop and read inside setDate.
	 */
	private boolean setcolor = false;
	
	//课程表详细信息
	private ArrayList<ArrayList<CourseBean>> schedule_date;
	{
		// Starts as an empty list so the isEmpty check has a value even before parsing.
		schedule_date = new ArrayList<ArrayList<CourseBean>>();
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_home);
		
		this.findViewById(R.id.schedule_home_back_iv).setOnClickListener(this);
		this.findViewById(R.id.schedule_home_set_iv).setOnClickListener(this);
		
		nickname_tv = (TextView) this.findViewById(R.id.schedule_home_tv_shareName);
		nickname_tv.setOnClickListener(this);
		
		monday_up_ll = (LinearLayout) this.findViewById(R.id.schedule_home_monday_top_ll);
		tuesday_up_ll = (LinearLayout) this.findViewById(R.id.schedule_home_tuesday_top_ll);
		wednesday_up_ll = (LinearLayout) this.findViewById(R.id.schedule_home_wednesday_top_ll);
		thursday_up_ll = (LinearLayout) this.findViewById(R.id.schedule_home_thursday_top_ll);
		friday_up_ll = (LinearLayout) this.findViewById(R.id.schedule_home_friday_top_ll);
		
		monday_bot_ll = (LinearLayout) this.findViewById(R.id.schedule_home_monday_bot_ll);
		tuesday_bot_ll = (LinearLayout) this.findViewById(R.id.schedule_home_tuesday_bot_ll);
		wednesday_bot_ll = (LinearLayout) this.findViewById(R.id.schedule_home_wednesday_bot_ll);
		thursday_bot_ll = (LinearLayout) this.findViewById(R.id.schedule_home_thursday_bot_ll);
		friday_bot_ll = (LinearLayout) this.findViewById(R.id.schedule_home_friday_bot_ll);
	    
		initdate(getIntent());
	}
	
	private void initdate(Intent intent){
		response = intent.getStringExtra("response");
		
		// "EEE" uses the default locale, so it can only produce "周一".."周五" when that locale is
		// Chinese; on other locales and at weekends day_index gets no match.
		SimpleDateFormat formatter    =   new    SimpleDateFormat("EEE");    
        String day_str =  formatter.format(new Date());  
        for (int i = 0; i < day_string.length; i++) {
			if (day_str.equals(day_string[i])) {
				day_index = i;
				break;
			}
		}
        
		try{
			// Any failure here, including a missing key or a schedule with fewer than five days or
			// fewer than eight entries per day, lands in the catch and shows a toast; columns
			// filled before the failure stay filled.
			JSONObject jsobject = new JSONObject(response);
			JSONObject js_data = (JSONObject) jsobject.get("data");
			Gson gson = new Gson();
			course_List = gson.fromJson(js_data.getString("course"), 
					new TypeToken<ArrayList<CourseBean>>(){}.getType());
			
			schedule_date = gson.fromJson(js_data.getString("schedule"),
					new TypeToken<ArrayList<ArrayList<CourseBean>>>(){}.getType());
			
			share_nickname = js_data.getString("nickname");
			share_id = js_data.getString("shareid");
			
			// An empty nickname means the timetable is not shared, so the header is hidden.
			if (!share_nickname.equals("")) {
				nickname_tv.setText("由 " + share_nickname + " 分享给我");
			}else {
				nickname_tv.setVisibility(View.GONE);
			}
			
			// Arrays are in weekday order so that index i lines up with schedule_date.get(i) and
			// day_index.
			LinearLayout[] up_ll = new LinearLayout[]{monday_up_ll,tuesday_up_ll,wednesday_up_ll,thursday_up_ll,friday_up_ll};
			LinearLayout[] bot_ll = new LinearLayout[]{monday_bot_ll,tuesday_bot_ll,wednesday_bot_ll,thursday_bot_ll,friday_bot_ll};
			
			for (int i = 0; i < up_ll.length; i++) {
				
				// Example: on a Wednesday day_index is 2, so only column i = 2 is drawn in
				// R.color.wednesday.
				if (i == day_index) {
					setcolor = true;
				}else {
					setcolor = false;
				}
				
				// An empty schedule leaves the layout's default texts in place.
				if (!schedule_date.isEmpty()) {
					setDate(up_ll[i],textViewId_up,schedule_date.get(i),true,setcolor);
					setDate(bot_ll[i],textViewId_bot,schedule_date.get(i),false,setcolor);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "课程表加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The up flag picks the half: true reads course_list entries 0..3, false reads entries 4..7.
	 */
	private void setDate(LinearLayout layout,int[] tv_id,ArrayList<CourseBean> course_list,boolean up,boolean setColor){
		if (up) {
			for (int i = 0; i < tv_id.length; i++) {
				TextView textview_mor = (TextView) layout.findViewById(tv_id[i]);
				textview_mor.setText(course_list.get(i).getCourse());
				if (setcolor) {
					textview_mor.setTextColor(getResources().getColor(day_color[day_index]));
				}
			}
		}else {
			for (int i = 0; i < tv_id.length; i++) {
				TextView textview_afer = (TextView) layout.findViewById(tv_id[i]);
				// Offset of 4 maps bottom slot 0 to the fifth course of the day, e.g. slot 3 shows
				// entry 7.
				textview_afer.setText(course_list.get(i + 4).getCourse());
				if (setcolor) {
					textview_afer.setTextColor(getResources().getColor(day_color[day_index]));
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	   
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Rebuilds the grid from the new intent; setIntent is not called, so getIntent() still
		// returns the first intent.
		initdate(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_home_back_iv:
			this.finish();
			this.animationForOld();
			break;
		case R.id.schedule_home_set_iv:
			Intent intent = new Intent(ScheduleHomeActivity.this,ScheduleSetActivity.class);
			// The settings screen reads data.uid from this same raw JSON.
			intent.putExtra("response", response);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.schedule_home_tv_shareName:
			Intent person_intent = new Intent(ScheduleHomeActivity.this, PersonalCardActivity.class);
			// share_id comes from data.shareid and stays "" if parsing failed before that point.
			person_intent.putExtra("uid", share_id);
			startActivity(person_intent);
			animationForNew();
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
