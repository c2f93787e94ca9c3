/*
 * Edits a per-user school timetable and the sound profiles used at lesson start and end, and keeps
 * the server and a local preferences store in step. On creation the activity reads the two profile
 * ids from the launching intent, binds up to ten lesson rows, and fetches the timetable. Every
 * edit changes the shared fields time_list, lesson_long, isInform or response and then uploads
 * them. A successful timetable upload or fetch redraws the rows through initResponseDate, so the
 * server's echoed data decides what is finally shown. That same pass writes comma-joined start and
 * end times and the inform flag into the "alarm_record" preferences.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.profiles.http.RestClient;
import shouji.gexing.groups.plugin.profiles.util.JsonListUtil;

public class ProfilesSchoolMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Ten row views, one per possible lesson, in display order; time_list index i is drawn into
	 * ll[i], so the timetable never exceeds ten entries.
	 */
	private LinearLayout[] ll = new LinearLayout[10];
	/**
	 * Row backgrounds in the order first row, odd row, even row, last row; initTime picks among
	 * them by position.
	 */
	private int[] bg_id = new int[] { R.drawable.profiles_lession_top_bt,
			R.drawable.profiles_lession_center0_bt,
			R.drawable.profiles_lession_center1_bt,
			R.drawable.profiles_lession_bot_bt };

	/**
	 * Labels indexed by profile id 0 to 4; the ids in response and in the alert menu choices index
	 * into this array.
	 */
	private String[] profiles_name = new String[] { "响铃+振动", "响铃", "振动", "静音","模式"};
	private String[] lesson = new String[] { "第一节课", "第二节课", "第三节课", "第四节课",
			"第五节课", "第六节课", "第七节课", "第八节课", "第九节课", "第十节课" };
	/**
	 * Only the first seven entries are used, as the fallback timetable when the server returns no
	 * times.
	 */
	private String[] default_lesson_time = new String[]{"08:00","08:50","10:00","10:50","14:00","14:50","15:40"," "," "," "};
	private int ll_index;
	private boolean isgo = true;
	/**
	 * Lesson start times as "HH:mm" strings, one per visible row; an empty string marks a lesson
	 * with no time set yet.
	 */
	private ArrayList<String> time_list = new ArrayList<String>();
	/**
	 * Lesson length in minutes, added to each start time by getTime to produce the end time.
	 */
	private int lesson_long;

	private LinearLayout lession_ll_1,
			lession_ll_2, lession_ll_3,
			lession_ll_4, lession_ll_5,
			lession_ll_6, lession_ll_7,
			lession_ll_8, lession_ll_9,
			lession_ll_10;

	private CheckBox set_cb;
	private ImageView long_set, go_set,finish_set;
	private TextView go_time_tv, finish_time_tv, long_tv, go_pro_tv,
			finish_pro_tv, add_tv, cut_tv;
	/**
	 * Stays null until a server response sets it; initTime unboxes it, which is why the add
	 * handler checks it first.
	 */
	private Boolean isInform;
	/**
	 * Holds the dialog from getDialog for the latest request; each request replaces it, and any
	 * request's onFinish dismisses whichever dialog is held at that moment.
	 */
	private Dialog alert_dialog;
	private int go_id, finish_id;
	private SharedPreferences sharedPreferences;
	/**
	 * Profile ids from the launching intent: entry 0 is the lesson-start profile, entry 1 the
	 * lesson-end profile. updateProfiles reads five entries, so the array must hold at least five.
	 */
	private int[] response;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_school_set);
		response = getIntent().getIntArrayExtra("response");
		// Both ids index profiles_name below, so they must lie in 0 to 4.
		go_id = response[0];
		finish_id = response[1];
		sharedPreferences = getSharedPreferences("alarm_record", Context.MODE_PRIVATE);
		findViewById(R.id.profiles_school_set_iv_back).setOnClickListener(this);
		set_cb = (CheckBox) findViewById(R.id.profiles_school_set_cb);
		set_cb.setOnClickListener(this);
		go_set = (ImageView) findViewById(R.id.profiles_school_set_iv_go);
		finish_set = (ImageView) findViewById(R.id.profiles_school_set_iv_finish);
		long_set = (ImageView) findViewById(R.id.profiles_school_set_iv_lesslong);
		go_pro_tv = (TextView) findViewById(R.id.profiles_school_set_tv_go);
		finish_pro_tv = (TextView) findViewById(R.id.profiles_school_set_tv_finish);
		long_tv = (TextView) findViewById(R.id.profiles_school_set_tv_lesslong);
		add_tv = (TextView) findViewById(R.id.profiles_school_set_tv_add);
		cut_tv = (TextView) findViewById(R.id.profiles_school_set_tv_cut);
		go_set.setOnClickListener(this);
		finish_set.setOnClickListener(this);
		long_set.setOnClickListener(this);
		add_tv.setOnClickListener(this);
		cut_tv.setOnClickListener(this);
		lession_ll_1 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_1);
		lession_ll_2 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_2);
		lession_ll_3 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_3);
		lession_ll_4 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_4);
		lession_ll_5 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_5);
		lession_ll_6 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_6);
		lession_ll_7 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_7);
		lession_ll_8 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_8);
		lession_ll_9 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_9);
		lession_ll_10 = (LinearLayout) findViewById(R.id.profiles_school_set_ll_10);
		lession_ll_1.setOnClickListener(this);
		lession_ll_2.setOnClickListener(this);
		lession_ll_3.setOnClickListener(this);
		lession_ll_4.setOnClickListener(this);
		lession_ll_5.setOnClickListener(this);
		lession_ll_6.setOnClickListener(this);
		lession_ll_7.setOnClickListener(this);
		lession_ll_8.setOnClickListener(this);
		lession_ll_9.setOnClickListener(this);
		lession_ll_10.setOnClickListener(this);

		ll[0] = lession_ll_1;
		ll[1] = lession_ll_2;
		ll[2] = lession_ll_3;
		ll[3] = lession_ll_4;
		ll[4] = lession_ll_5;
		ll[5] = lession_ll_6;
		ll[6] = lession_ll_7;
		ll[7] = lession_ll_8;
		ll[8] = lession_ll_9;
		ll[9] = lession_ll_10;
		// The start and end labels are drawn from the intent's ids before any network reply
		// arrives.
		go_pro_tv.setText("上课" + profiles_name[go_id]);
		finish_pro_tv.setText("下课" + profiles_name[finish_id]);
		// The rows are filled in only when this request succeeds; until then they show whatever
		// the layout defines.
		getSchoolTime(getUID());

	}

	/**
	 * Mode chooser shared by the start and end buttons; the isgo flag set in onClick decides which
	 * label and which entry of response change.
	 */
	private void alert() {
		String[] menu = { "响铃+振动", "响铃", "振动","静音", "返回" };
		AlertDialog.Builder bilder = new AlertDialog.Builder(this);
		bilder.setTitle("选择情景模式");
		bilder.setItems(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Menu position equals profile id for the first four items. The fifth item matches
				// no case, so nothing changes, but control still reaches updateProfiles and
				// resends the current array.
				switch (which) {
				case 0:
					if (isgo) {
						go_pro_tv.setText("上课" + profiles_name[0]);
						response[0] = 0;
					} else {
						finish_pro_tv.setText("下课" + profiles_name[0]);
						response[1] = 0;
					}
					break;
				case 1:
					if (isgo) {
						go_pro_tv.setText("上课" + profiles_name[1]);
						response[0] = 1;
					} else {
						finish_pro_tv.setText("下课" + profiles_name[1]);
						response[1] = 1;
					}
					break;
				case 2:
					if (isgo) {
						go_pro_tv.setText("上课" + profiles_name[2]);
						response[0] = 2;
					} else {
						finish_pro_tv.setText("下课" + profiles_name[2]);
						response[1] = 2;
					}
					break;
				case 3:
					if (isgo) {
						go_pro_tv.setText("上课" + profiles_name[3]);
						response[0] = 3;
					} else {
						finish_pro_tv.setText("下课" + profiles_name[3]);
						response[1] = 3;
					}
					break;
				}
				updateProfiles(getUID(),response);
			}
			
		}).show();

	}
	/**
	 * Uploads all five profile ids; entry 0 goes out as school_profiles and entry 1 as
	 * play_profiles, and only those two are copied back into preferences on success.
	 */
	public void updateProfiles(String uid, int[] response) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_profiles");
		params.put("abaca_module", "profiles");
		params.put("uid", uid);
		params.put("school_profiles", response[0] + "");
		params.put("play_profiles", response[1] + "");
		params.put("home_profiles", response[2] + "");
		params.put("road_profiles", response[3] + "");
		params.put("no_profiles", response[4] + "");
		alert_dialog = getDialog();
		RestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.v("shouji.gexing.main", "onStart is run");
			}

			@Override
			public void onSuccess(String response) {
				Log.v("shouji.gexing.main", response);
					try {
						// Both values are read from the reply's data object, not from the array
						// that was sent, so stored preferences follow what the server accepted.
						sharedPreferences.edit().putInt("school_profiles", ((JSONObject) new JSONObject(response).get("data")).getInt("school_profiles")).commit();
						sharedPreferences.edit().putInt("play_profiles", ((JSONObject) new JSONObject(response).get("data")).getInt("play_profiles")).commit();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ProfilesSchoolMainActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
					}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v("shouji.gexing.main", "onFailure is run");
				Toast.makeText(ProfilesSchoolMainActivity.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFinish() {
				Log.v("shouji.gexing.main", "onFinish is run");
				if (alert_dialog != null && alert_dialog.isShowing()) {
					alert_dialog.dismiss();
				}
			}

		});
	}

	/**
	 * Fetches the saved timetable; the success path is the same as for an upload, so both end in
	 * initResponseDate.
	 */
	public void getSchoolTime(String uid) {
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_get_schooltime");
        params.put("abaca_module", "profiles");
        params.put("uid",uid);
        alert_dialog = getDialog();
        RestClient.get("http://api.example/t/index.php", params,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.v("shouji.gexing.main", "onStart is run");
            }

            @Override
            public void onSuccess(String response) {
                Log.v("shouji.gexing.main", response);
                initResponseDate(response);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.v("shouji.gexing.main", "onFailure is run");
                Toast.makeText(ProfilesSchoolMainActivity.this, "数据获取失败", Toast.LENGTH_SHORT)
                   .show();
            }


            @Override
            public void onFinish() {
                Log.v("shouji.gexing.main", "onFinish is run");
                if (alert_dialog != null && alert_dialog.isShowing()) {
                    alert_dialog.dismiss();
                }
            }

        });
    }
	/**
	 * Sends the whole timetable state at once: the inform flag, time_list serialized as a JSON
	 * array, and the lesson length. Every editing action in this class ends with this call.
	 */
	public void updateSchool_Time(String uid) {
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_update_schooltime");
        params.put("abaca_module", "profiles");
        params.put("inform", isInform + "");
        params.put("uid", uid);
        params.put("school_time", JSON.toJSONString(time_list));
        params.put("lesson_long", lesson_long + "");
        alert_dialog = getDialog();
        RestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onStart() {
                Log.v("shouji.gexing.main", "onStart is run");
            }

            @Override
            public void onSuccess(String response) {
                Log.v("shouji.gexing.main", response);
                // The server echo redraws all rows; the delete path depends on this, because it
                // removes a list entry without redrawing.
                initResponseDate(response);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.v("shouji.gexing.main", "onFailure is run");
                Toast.makeText(ProfilesSchoolMainActivity.this, "更新失败", Toast.LENGTH_SHORT)
                   .show();
            }
            
            @Override
            public void onFinish() {
            	if (alert_dialog != null && alert_dialog.isShowing()) {
                    alert_dialog.dismiss();
                }
                Log.v("shouji.gexing.main", "onFinish is run");
            }

        });

    }
	
	/**
	 * Parses the reply's data object, normalizes the lesson list, redraws the rows, and stores
	 * alarm strings; any missing key stops the whole pass at the first failure and shows a toast.
	 */
	private void initResponseDate(String response ) {
		try {
			lesson_long = ((JSONObject)new JSONObject(response).get("data")).getInt("lesson_long");
			isInform = ((JSONObject)new JSONObject(response).get("data")).getBoolean("inform");
			JSONArray course_arr = JSON.parseArray(((JSONObject)new JSONObject(response).get("data")).getString("school_time"));
			time_list = JsonListUtil.JsonToList(course_arr);
			// The test uses equals without trim, so a list of space-only entries keeps its slots.
			// An empty array leaves the flag true and also gets the defaults.
			is_all_null = true;
			for(int i =0;i<time_list.size();i++){
				if(!time_list.get(i).equals("")){
					is_all_null = false;
				}
			}
			if(is_all_null){
				time_list = new ArrayList<String>();
				for(int j = 0;j<7;j++){
					time_list.add(default_lesson_time[j]);
				}
			}
			initTime(time_list,lesson_long);
		
			String startTime = "";  
			String endTime = "";

			// Blank slots are skipped, so positions in these strings do not line up with row
			// numbers. Example with "08:00", "", "08:50" and 45 minutes: startTime ",08:00,08:50",
			// endTime ",08:45,09:35"; each string starts with a comma.
			for (int i = 0; i < time_list.size(); i++) {   
				if (!time_list.get(i).trim().equals("")) {
					startTime +=  ("," + time_list.get(i));
					endTime += ("," + getTime(time_list.get(i), lesson_long));
				}
			}
			sharedPreferences.edit().putString("startTime", startTime).commit();
			sharedPreferences.edit().putString("endTime", endTime).commit();
			sharedPreferences.edit().putBoolean("isInform", isInform).commit();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ProfilesSchoolMainActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Scratch flag for initResponseDate, reset to true at the start of each pass.
	 */
	boolean is_all_null = true;

	/**
	 * Shows the first time_list.size() rows and hides the rest; blank entries display as 00:00
	 * because getTime cannot parse them.
	 */
	private void initTime(ArrayList<String> time_list,int lesson_long) {
		long_tv.setText(lesson_long +"分钟");
		set_cb.setChecked(isInform);
		for(int i = 0;i<time_list.size();i++){
			ll[i].setVisibility(View.VISIBLE);
			((TextView)ll[i].findViewById(R.id.profiles_school_lession_tv)).setText(lesson[i]);
			if(!time_list.get(i).trim().equals("")){
				((TextView)ll[i].findViewById(R.id.profiles_school_lession_tv_go)).setText("上课" + time_list.get(i));
				((TextView)ll[i].findViewById(R.id.profiles_school_lession_tv_finish)).setText("下课" +getTime(time_list.get(i),lesson_long));
			}else{
				((TextView)ll[i].findViewById(R.id.profiles_school_lession_tv_go)).setText("上课00:00");
				((TextView)ll[i].findViewById(R.id.profiles_school_lession_tv_finish)).setText("下课00:00");
			}
		}
		for (int i = time_list.size(); i < 10; i++) {
			ll[i].setVisibility(View.GONE);
		}
		// Alternating backgrounds are set first, then the first and last rows are overwritten.
		// With four rows the result is top, odd, even, bottom. A single row hits the i == 0 branch
		// first and gets the top background.
		for (int i = 0; i < time_list.size(); i++) {
			if (i % 2 == 0) {
				ll[i].setBackgroundDrawable(getResources().getDrawable(bg_id[2]));
			} else {
				ll[i].setBackgroundDrawable(getResources().getDrawable(bg_id[1]));
			}
			if (i == 0) {
				ll[i].setBackgroundDrawable(getResources().getDrawable(bg_id[0]));
			} else if (i == (time_list.size()-1)) {
				ll[i].setBackgroundDrawable(getResources().getDrawable(bg_id[3]));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The wheel screen is started with request code 0, which onActivityResult matches to read
		// the new length.
		case R.id.profiles_school_set_iv_lesslong:
			Intent intent = new Intent(ProfilesSchoolMainActivity.this, ProfilesWheelActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.profiles_school_set_iv_back:
			finish();
			animationForOld();
			break;
		case R.id.profiles_school_set_cb:
			// The flag comes from the box's state after the click and is uploaded at once.
			isInform = set_cb.isChecked();
			updateSchool_Time(getUID());
			break;
		case R.id.profiles_school_set_iv_go:
			// isgo must be set before alert() because the menu handler reads it when an item is
			// chosen.
			isgo = true;
			alert();
			break;
		case R.id.profiles_school_set_iv_finish:
			isgo = false;
			alert();
			break;
		// Each row click records its position and opens the picker for that slot.
		case R.id.profiles_school_set_ll_1:
			ll_index = 0;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_2:
			ll_index = 1;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_3:
			ll_index = 2;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_4:
			ll_index = 3;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_5:
			ll_index = 4;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_6:
			ll_index = 5;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_7:
			ll_index = 6;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_8:
			ll_index = 7;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_9:
			ll_index = 8;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_ll_10:
			ll_index = 9;
			timePicker(ll_index);
			break;
		case R.id.profiles_school_set_tv_add:
			// Ten is the size of ll, so the list cannot outgrow the row views.
			if(time_list.size() == 10){		
				Toast.makeText(this, "最多可到十节课  亲", Toast.LENGTH_SHORT).show();
			}else{
				// A new lesson starts blank and is shown as 00:00 until a time is picked for it.
				time_list.add(time_list.size(), "");
				if (isInform != null) initTime(time_list, lesson_long);
				updateSchool_Time(getUID());
			}
			break;
		case R.id.profiles_school_set_tv_cut:
			// At least one lesson is kept; the last entry is removed only after confirmation in
			// alertDialog.
			if(time_list.size() == 1){
				Toast.makeText(this, "留下最后一节课吧 亲", Toast.LENGTH_SHORT).show();
			}else{
				alertDialog();
			}
			break;
		}

	}

	/**
	 * The picker opens on the current time. Confirming formats the choice as zero-padded 24-hour
	 * "HH:mm", for example 9:05 as "09:05", and hands it to setTime for this slot.
	 */
	private void timePicker(final int index) {
		View view = getLayoutInflater().inflate(R.layout.profiles_timepicker, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePkr);
		timePicker.setIs24HourView(true); // 设置24小时制
		timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE)); // 初始化当前分钟
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)); // 初始化当前小时
		new AlertDialog.Builder(this).setTitle("设置上课时间").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				int hour = timePicker.getCurrentHour();
				int min = timePicker.getCurrentMinute();
				String timeStr = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;
				setTime(index, timeStr);
			}
		}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Updates the row labels at once, then stores the time and uploads; the server echo later
	 * redraws all rows again.
	 */
	private void setTime(int index,String time) {
		((TextView)ll[index].findViewById(R.id.profiles_school_lession_tv)).setText(lesson[index]);
		((TextView)ll[index].findViewById(R.id.profiles_school_lession_tv_go)).setText("上课" + time);
		((TextView)ll[index].findViewById(R.id.profiles_school_lession_tv_finish)).setText("下课" + getTime(time,lesson_long));
		time_list.set(index, time);
		updateSchool_Time(getUID());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled wheel screen changes nothing. The "lessonLong" extra must be a decimal
		// integer string, or parseInt throws.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				String lesson_str = data.getStringExtra("lessonLong");
				lesson_long = Integer.parseInt(lesson_str);
				long_tv.setText(lesson_str + "分钟");
				updateSchool_Time(getUID());
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Adds lesson_long minutes to an "HH:mm" start and returns the zero-padded end time. Example:
	 * "08:50" plus 45 gives 95 minutes, so add_h 1, add_s 35, result "09:35". The hour wraps at
	 * 24: "23:30" plus 45 gives "00:15". The input must contain a colon with numeric parts, so
	 * callers skip blank entries.
	 */
	private String getTime(String time,int lesson_long) {
		int time_h = Integer.parseInt(time.split(":")[0]);
		int time_s = Integer.parseInt(time.split(":")[1]);
		int add_h = (time_s + lesson_long) / 60;
		int add_s = (time_s + lesson_long) % 60;
		String end_h = (time_h + add_h) % 24 + "";
		String ens_s = add_s + "";
		if(add_s < 10){
			ens_s = "0" + ens_s;
		}
		if((time_h + add_h) % 24 < 10){
			end_h = "0" + end_h;
		}
		String endtime = end_h + ":" + ens_s;
		return endtime;
	}
	
	/**
	 * Confirmation for removing the last lesson; cancelling does nothing.
	 */
	private void alertDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("你真的要删除最后一节课");
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the list entry is removed here; the row disappears when the upload's echo
				// redraws the timetable.
				time_list.remove(time_list.size() - 1);
				updateSchool_Time(getUID());
			}
		});
		ab.show();
	}
}
