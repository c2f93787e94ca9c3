/*
 * Lets the user edit a five-day timetable in which each day holds eight course slots, then posts
 * it to a server. onCreate decodes the "response" extra into the course list and into
 * schedule_date. It then fills each day's upper row from slots 0–3 and its lower row from slots
 * 4–7, and wires ten buttons that open ScheduleEditWheelActivity with a request code naming the
 * day and the row. onActivityResult writes the four chosen names into that row's text views and
 * into schedule_date, recovering ids through the name-to-id map. The save button flattens course
 * ids and slot ids into integer arrays, sends them, and on success passes the server reply to
 * ScheduleHomeActivity.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.schedule.bean.CourseBean;
import shouji.gexing.groups.plugin.profiles.http.RestClient;

public class ScheduleEditActivity extends BaseActivity implements OnClickListener{
	/**
	 * The four upper ids map to slots 0–3 of a day and the four lower ids to slots 4–7, so both
	 * arrays must stay at length 4 to match the offsets used in setDate and setScheduleDate.
	 */
	private int[] textViewId_up = new int[] { R.id.schedule_edit_item_up_tv1,
			R.id.schedule_edit_item_up_tv2, R.id.schedule_edit_item_up_tv3,
			R.id.schedule_edit_item_up_tv4 };
	private int[] textViewId_bot = new int[] { R.id.schedule_edit_item_bottom_tv1,
			R.id.schedule_edit_item_bottom_tv2, R.id.schedule_edit_item_bottom_tv3,
			R.id.schedule_edit_item_bottom_tv4 };
	private LinearLayout monday_up_ll, tuesday_up_ll, wednesday_up_ll,
			thursday_up_ll, friday_up_ll;
	private LinearLayout monday_bot_ll, tuesday_bot_ll, wednesday_bot_ll,
			thursday_bot_ll, friday_bot_ll;
	private String respons;
	private String[] course;
	private int[] array_source;
	/**
	 * Holds the slot ids of schedule_date as rows of ints, one row per day, filled only when save
	 * is pressed.
	 */
	private int[][] array_schedule;
	private ArrayList<CourseBean> course_bean_List;
	/**
	 * Indexed by day (0 = Monday … 4 = Friday) and then by slot (0–7); every other method relies
	 * on this shape.
	 */
	private ArrayList<ArrayList<CourseBean>> schedule_date;
	private ArrayList<Map<String, String>> map_list = new ArrayList<Map<String, String>>();
	/**
	 * Maps a course name to its id as a string; setScheduleDate depends on it to turn wheel
	 * selections, which carry only names, back into ids.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Dialog dialog;
	private String share_nickname, shareid;
	private String logTag = "ScheduleEditActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_edit);

		// The caller must supply the server reply here; everything below parses it.
		respons = getIntent().getStringExtra("response");

		try {
			JSONObject data_object = (JSONObject) new JSONObject(respons)
					.get("data");
			Gson gson = new Gson();
			course_bean_List = gson.fromJson(data_object.getString("course"),
					new TypeToken<ArrayList<CourseBean>>() {
					}.getType());

			// An empty "schedule" string gives Gson nothing to build, so the check below replaces
			// it with an empty grid.
			schedule_date = gson.fromJson(data_object.getString("schedule"),
					new TypeToken<ArrayList<ArrayList<CourseBean>>>() {
					}.getType());
			// Builds 5 days × 8 slots of id 0 and text " ", so the fill loop and setScheduleDate
			// can index any day 0–4 and slot 0–7 without bounds failures.
			if (data_object.getString("schedule").equals("")) {
				schedule_date = new ArrayList<ArrayList<CourseBean>>();
				for (int i = 0; i < 5; i++) {
					ArrayList<CourseBean> list = new ArrayList<CourseBean>();
					for (int j = 0; j < 8; j++) {
						list.add(new CourseBean(0, " "));
					}
					schedule_date.add(list);
				}
			}
			// If two courses share a name, the later entry overwrites the earlier id.
			for (int i = 0; i < course_bean_List.size(); i++) {
				map.put(course_bean_List.get(i).getCourse(),
						course_bean_List.get(i).getId() + "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViewById(R.id.schedule_edit_back_iv).setOnClickListener(this);
		findViewById(R.id.schedule_edit_save_bt).setOnClickListener(this);

		monday_up_ll = (LinearLayout) findViewById(R.id.schedule_edit_monday_top_ll);
		tuesday_up_ll = (LinearLayout) findViewById(R.id.schedule_edit_tuesday_top_ll);
		wednesday_up_ll = (LinearLayout) findViewById(R.id.schedule_edit_wednesday_top_ll);
		thursday_up_ll = (LinearLayout) findViewById(R.id.schedule_edit_thursday_top_ll);
		friday_up_ll = (LinearLayout) findViewById(R.id.schedule_edit_friday_top_ll);

		monday_bot_ll = (LinearLayout) findViewById(R.id.schedule_edit_monday_bot_ll);
		tuesday_bot_ll = (LinearLayout) findViewById(R.id.schedule_edit_tuesday_bot_ll);
		wednesday_bot_ll = (LinearLayout) findViewById(R.id.schedule_edit_wednesday_bot_ll);
		thursday_bot_ll = (LinearLayout) findViewById(R.id.schedule_edit_thursday_bot_ll);
		friday_bot_ll = (LinearLayout) findViewById(R.id.schedule_edit_friday_bot_ll);
		 
		LinearLayout[] up_ll = {monday_up_ll, tuesday_up_ll, wednesday_up_ll, thursday_up_ll, friday_up_ll};
		LinearLayout[] bot_ll = {monday_bot_ll, tuesday_bot_ll, wednesday_bot_ll, thursday_bot_ll, friday_bot_ll};
		
		// Each day index i fills its upper and lower layouts from the same inner list, and setDate
		// picks the half by the boolean.
		for (int i = 0; i < up_ll.length; i++) {
			setDate(up_ll[i], textViewId_up, schedule_date.get(i), true);
			setDate(bot_ll[i], textViewId_bot, schedule_date.get(i), false);
		}
		 
		// A single Intent is shared by all ten buttons; each click re-puts "source" so the wheel
		// always sees the current course list, including courses added in earlier picks.
		final Intent intent = new Intent(ScheduleEditActivity.this,
				ScheduleEditWheelActivity.class);
		monday_up_ll.findViewById(R.id.schedule_edit_item_up_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						// Request codes 1–5 mean the upper row of Monday–Friday; onActivityResult
						// maps code n to day index n−1 with slot offset 0.
						startActivityForResult(intent, 1);
					}
				});
		tuesday_up_ll.findViewById(R.id.schedule_edit_item_up_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 2);

					}
				});
		wednesday_up_ll.findViewById(R.id.schedule_edit_item_up_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 3);

					}
				});
		thursday_up_ll.findViewById(R.id.schedule_edit_item_up_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 4);

					}
				});
		friday_up_ll.findViewById(R.id.schedule_edit_item_up_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 5);

					}
				});

		monday_bot_ll.findViewById(R.id.schedule_edit_item_bottom_bt).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						// Lower-row codes are the day number followed by 1 (11, 21 … 51), so for
						// example 31 selects Wednesday, day index 2, slots 4–7.
						startActivityForResult(intent, 11);
					}
				});
		tuesday_bot_ll.findViewById(R.id.schedule_edit_item_bottom_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 21);
					}
				});
		wednesday_bot_ll.findViewById(R.id.schedule_edit_item_bottom_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 31);
					}
				});
		thursday_bot_ll.findViewById(R.id.schedule_edit_item_bottom_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 41);
					}
				});
		friday_bot_ll.findViewById(R.id.schedule_edit_item_bottom_bt).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putParcelableArrayListExtra("source",
								course_bean_List);
						startActivityForResult(intent, 51);
					}
				});
	}

	/**
	 * Writes four names into a row without checking ids, so a course_list shorter than tv_id
	 * throws; the wheel screen always returns exactly four names.
	 */
	private void setDate(LinearLayout layout, int[] tv_id,
			String course_list[]) {

		for (int i = 0; i < tv_id.length; i++) {
			((TextView) layout.findViewById((tv_id[i])))
					.setText(course_list[i]);
		}
	}

	/**
	 * Reads slots 0–3 when up is true and slots 4–7 otherwise, so each inner list needs at least 8
	 * entries.
	 */
	private void setDate(LinearLayout layout, int[] tv_id,
			ArrayList<CourseBean> course_list, boolean up) {
		if (up) {
			for (int i = 0; i < tv_id.length; i++) {
				// Slots with id 0 are treated as empty and leave whatever text the layout already
				// shows.
				if (course_list.get(i).getId() != 0) {
					((TextView) layout.findViewById((tv_id[i])))
							.setText(course_list.get(i).getCourse());
				}
			}
		} else {
			for (int i = 0; i < tv_id.length; i++) {
				if (course_list.get(i + 4).getId() != 0) {
					((TextView) layout.findViewById((tv_id[i])))
							.setText(course_list.get(i + 4).getCourse());
				}
			}
		}

	}

	/**
	 * Replaces four consecutive slots of the given day, starting at slot 0 for the upper row or
	 * slot 4 for the lower row. For example, index 1 with isUp false writes Tuesday's slots 4, 5,
	 * 6 and 7.
	 */
	private void setScheduleDate(int index, String[] course_list, boolean isUp) {
		int startId = 0;
		if (isUp) {
			startId = 0;
		} else {
			startId = 4;
		}
		for (int i = 0; i < course_list.length; i++) {
			// The id comes from parsing map's string value, so the name must have been entered
			// into map beforehand, as onActivityResult does just before calling here.
			schedule_date.get(index).set(
					startId + i,
					new CourseBean(Integer.parseInt(map.get(course_list[i])),
							course_list[i]));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_edit_back_iv:
			finish();
			animationForOld();
			break;
		case R.id.schedule_edit_save_bt:
			DebugUtils.error("schedule ----", com.alibaba.fastjson.JSON.toJSONString(schedule_date));
			// The dialog is kept in a field so onFinish can dismiss it whether the request
			// succeeds or fails.
			dialog = getDialog();
			// Course ids are copied in list order, giving the server the full course catalogue,
			// including courses added during this session.
			array_source = new int[course_bean_List.size()];
			array_schedule = new int[schedule_date.size()][];
			for (int i = 0; i < course_bean_List.size(); i++)
				array_source[i] = course_bean_List.get(i).getId();
			// Rows copy each day's slots in order, so the server receives a 5×8 grid of ids in
			// which 0 marks an empty slot.
			for (int i = 0; i < schedule_date.size(); i++) {
				array_schedule[i] = new int[schedule_date.get(i).size()];
				for (int j = 0; j < schedule_date.get(i).size(); j++) {
					array_schedule[i][j] = schedule_date.get(i).get(j).getId();
				}
			}
			// fastjson serializes both int arrays to JSON array text before they are put into the
			// form parameters.
			sendDate(getUID(), com.alibaba.fastjson.JSON.toJSONString(array_source),
					com.alibaba.fastjson.JSON.toJSONString(array_schedule));
			break;
		default:
			break;
		}
	}

	private void sendDate(String uid, String course, String schedule) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_schedule");
		params.put("abaca_module", "schedule");
		params.put("course", course);// array_source
		params.put("schedule", schedule);// array_schedule
		params.put("uid", uid);
		params.put("shareid", shareid);
		params.put("share_nickname", share_nickname);
		sendSchedule(params);
	}

	/**
	 * Posts the form asynchronously; the callbacks below run after the request completes, not
	 * before this method returns.
	 */
	private void sendSchedule(RequestParams params) {
		String url = "http://schedule.example/t/index.php";
		RestClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			// Success replaces this screen with ScheduleHomeActivity, handing it the new server
			// reply under the same "response" key that this screen reads.
			@Override
			public void onSuccess(String response) {
				DebugUtils.error(logTag, "onSuccess is run v response :"+response);
				Intent intent_home = new Intent(ScheduleEditActivity.this,
						ScheduleHomeActivity.class);
				intent_home.putExtra("response", response);
				startActivity(intent_home);
				finish();
				animationForOld();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DebugUtils.error(logTag, "onFailure is run");
			}

			// Runs after either success or failure, so the progress dialog is closed in both
			// cases.
			@Override
			public void onFinish() {
				DebugUtils.error(logTag, "onFinish is run");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// "courseArr" holds four names, one per wheel, which match the four text views of a
			// row.
			course = data.getStringArrayExtra("courseArr");
			course_bean_List = data.getParcelableArrayListExtra("cource");
			// Re-adding every course refreshes map with any courses created inside the wheel
			// screen, so setScheduleDate can resolve their ids.
			for (int i = 0; i < course_bean_List.size(); i++) {
				map.put(course_bean_List.get(i).getCourse(),
						course_bean_List.get(i).getId() + "");
			}
			switch (requestCode) {
			case 1:// 第一层，周一
				setDate(monday_up_ll, textViewId_up, course);
				setScheduleDate(0, course, true);
				break;
			case 2:
				setDate(tuesday_up_ll, textViewId_up, course);
				setScheduleDate(1, course, true);
				break;
			case 3:
				setDate(wednesday_up_ll, textViewId_up, course);
				setScheduleDate(2, course, true);
				break;
			case 4:
				setDate(thursday_up_ll, textViewId_up, course);
				setScheduleDate(3, course, true);
				break;
			case 5:
				setDate(friday_up_ll, textViewId_up, course);
				setScheduleDate(4, course, true);
				break;

			case 11:// 第二层，周一
				setDate(monday_bot_ll, textViewId_bot, course);
				setScheduleDate(0, course, false);
				break;
			case 21:
				setDate(tuesday_bot_ll, textViewId_bot, course);
				setScheduleDate(1, course, false);
				break;
			case 31:
				setDate(wednesday_bot_ll, textViewId_bot, course);
				setScheduleDate(2, course, false);
				break;
			case 41:
				setDate(thursday_bot_ll, textViewId_bot, course);
				setScheduleDate(3, course, false);
				break;
			case 51:
				setDate(friday_bot_ll, textViewId_bot, course);
				setScheduleDate(4, course, false);
				break;
			}
		}
	}
}
