/*
 * Lets the user choose how the phone's ringer behaves at school, at home, on the road,
 * automatically by location, or not at all, and keeps that choice on a web service. onCreate wires
 * the rows and buttons, then fetches the stored profiles and the home and school points. Each
 * fetch or update response goes through initResponseData, which refreshes profiles_name_id, the
 * labels and local preferences, then either sets the ringer or starts a one-minute repeating
 * broadcast to AlarmReceiver. onResume starts a GPS task whose callback keeps the latest
 * coordinates, which isWhere compares with the saved points. Picker screens report back through
 * onActivityResult, which stores the choice and sends the whole array again.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.GPSUtils;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasureTipsActivity;
import shouji.gexing.groups.plugin.mate.service.bean.MyPointBean;
import shouji.gexing.groups.plugin.profiles.http.RestClient;
import shouji.gexing.groups.plugin.profiles.receiver.AlarmReceiver;

public class ProfilesMainActivity extends BaseActivity implements
		View.OnClickListener {
	private CheckBox school_rb, home_rb, road_rb, auto_rb, close_rb;
	/**
	 * Row widgets in a fixed order that every method uses as the mode index: 0 school, 1 home, 2
	 * road, 3 auto, 4 close. iv uses the same order, and tv holds only the first three rows.
	 */
	private CheckBox[] rb = new CheckBox[5];
	private TextView school_tv, home_tv, road_tv;
	private ImageView[] iv = new ImageView[5];
	private TextView[] tv = new TextView[3];
	private Dialog dialog;
	private ImageView school_iv, home_iv, road_iv, auto_iv, close_iv;
	/**
	 * Unchecked icon for each row, indexed like rb; iv_select_id holds the checked icons in the
	 * same order.
	 */
	private int[] iv_id = new int[] { R.drawable.profiles_at_school_unselect,
			R.drawable.profiles_at_home_unselect,
			R.drawable.profiles_at_road_unselect,
			R.drawable.profiles_auto_unselect,
			R.drawable.profiles_close_unselect };
	private int[] iv_select_id = new int[] {
			R.drawable.profiles_at_school_select,
			R.drawable.profiles_at_home_select,
			R.drawable.profiles_at_road_select,
			R.drawable.profiles_auto_select, R.drawable.profiles_close_select };
	/**
	 * Labels indexed by a profile value: 0 ring plus vibrate, 1 ring, 2 vibrate, 3 silent, 4 a
	 * blank label. These match the cases in startProfiles.
	 */
	private String[] profiles_name = new String[] { "响铃+振动", "响铃", "振动", "静音",
			" " };
	private SharedPreferences sharedPreferences;
	private AudioManager audio;
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	private final int HOME_SELECT_PROFILES = 0;
	private final int ROAD_SELECT_PROFILES = 1;
	private final int HOME_SCHOOL_POINT = 2;
	/**
	 * Shared state sent to and read from the server. Slots 0 to 3 hold the school, play, home and
	 * road profiles as indexes into profiles_name; slot 4 holds the selected row index as in rb.
	 * updateProfiles always sends all five slots, so a click edits one slot and resends the rest
	 * unchanged.
	 */
	private int[] profiles_name_id = new int[5];
	private PendingIntent pendingIntent;
	private AlarmManager aManager;
	/**
	 * Null until initPointData succeeds or ProfilesAutoActivity returns them; the auto row refuses
	 * to start while either one is null.
	 */
	private MyPointBean home_bean, school_bean;
	/**
	 * Raw values from the last server response, taken before initResponseData remaps the value 4.
	 */
	int school_profiles, play_profiles, home_profiles, road_profiles,
			no_profiles;
	private GPSTask task;
	private String address = "";
	/**
	 * Latest GPS fix. Both stay 0 until the first location with an address arrives, so before that
	 * isWhere measures from (0, 0).
	 */
	private double MyLongitude = 0, MyLatitude = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_main);
		sharedPreferences = getSharedPreferences("alarm_record",
				Context.MODE_PRIVATE);
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		findViewById(R.id.profiles_main_iv_back).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_share).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_school_set).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_home_set).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_road_set).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_auto_set).setOnClickListener(this);
		findViewById(R.id.profiles_main_iv_help).setOnClickListener(this);
		findViewById(R.id.profiles_main_ll_school).setOnClickListener(this);
		findViewById(R.id.profiles_main_ll_home).setOnClickListener(this);
		findViewById(R.id.profiles_main_ll_road).setOnClickListener(this);
		findViewById(R.id.profiles_main_ll_auto).setOnClickListener(this);
		findViewById(R.id.profiles_main_ll_close).setOnClickListener(this);
		school_rb = (CheckBox) findViewById(R.id.profiles_main_iv_school_cb);
		home_rb = (CheckBox) findViewById(R.id.profiles_main_iv_home_cb);
		road_rb = (CheckBox) findViewById(R.id.profiles_main_iv_road_cb);
		auto_rb = (CheckBox) findViewById(R.id.profiles_main_iv_auto_cb);
		close_rb = (CheckBox) findViewById(R.id.profiles_main_iv_close_cb);
		school_iv = (ImageView) findViewById(R.id.profiles_main_iv_school_text);
		home_iv = (ImageView) findViewById(R.id.profiles_main_iv_home_text);
		road_iv = (ImageView) findViewById(R.id.profiles_main_iv_road_text);
		auto_iv = (ImageView) findViewById(R.id.profiles_main_iv_auto_text);
		close_iv = (ImageView) findViewById(R.id.profiles_main_iv_close_text);
		school_tv = (TextView) findViewById(R.id.profiles_main_tv_school_text);
		home_tv = (TextView) findViewById(R.id.profiles_main_tv_home_text);
		road_tv = (TextView) findViewById(R.id.profiles_main_tv_road_text);
		rb[0] = school_rb;
		rb[1] = home_rb;
		rb[2] = road_rb;
		rb[3] = auto_rb;
		rb[4] = close_rb;
		iv[0] = school_iv;
		iv[1] = home_iv;
		iv[2] = road_iv;
		iv[3] = auto_iv;
		iv[4] = close_iv;
		tv[0] = school_tv;
		tv[1] = home_tv;
		tv[2] = road_tv;
		// Both requests are asynchronous and their handlers run later on this thread. By then
		// aManager and pendingIntent below are set, and initResponseData needs them for modes 0
		// and 3.
		getProfiles(getUID());
		initPointData(getUID());
		aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// Request code 0 and no flags. Every setRepeating call here uses this one PendingIntent,
		// so a later call replaces the earlier schedule instead of adding another.
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		task = new GPSTask(this, false);
		task.setIsAutoStop(true);
		task.addLocationLister(new IGpsCallBack() {
			@Override
			public void getLocation(BDLocation location) {
				// Fixes without an address string are ignored, so the coordinates only change
				// together with address.
				if (null != location && null != location.getAddrStr()) {
					address = location.getAddrStr();
					MyLongitude = location.getLongitude();
					MyLatitude = location.getLatitude();
				}
			}

			@Override
			public void receivePoi(BDLocation mlocation) {
			}

			@Override
			public void notifyLocation(BDLocation mlocation, float distance) {
			}

			@Override
			public void positionFail() {
			}
		});
		task.startGPS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profiles_main_iv_back:
			finish();
			animationForOld();
			break;
		case R.id.profiles_main_iv_share:
			String title_temp = "你还在为上课忘记关手机被没收，还在为在路上朋友打电话静音听不到犯愁么?下载个性家族开启里面的法宝帮你搞定这些困扰!下载地址：http://profiles.example";
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "个性家族分享");
			i.putExtra(Intent.EXTRA_TEXT, title_temp);
			startActivity(Intent.createChooser(i, getTitle()));
			animationForNew();
			break;
		case R.id.profiles_main_ll_school:
			// Clicking an already checked row does nothing, so an unchanged choice is never
			// resent.
			if (!school_rb.isChecked()) {
				setrb(school_rb, 0);
				profiles_name_id[4] = 0;
				updateProfiles(getUID(), profiles_name_id);
			}
			break;
		case R.id.profiles_main_iv_school_set:
			Intent intent = new Intent(this, ProfilesSchoolMainActivity.class);
			// The school settings screen gets the whole array; it is started without a request
			// code, so nothing comes back here.
			intent.putExtra("response", profiles_name_id);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.profiles_main_ll_home:
			if (!home_rb.isChecked()) {
				setrb(home_rb, 1);
				profiles_name_id[4] = 1;
				updateProfiles(getUID(), profiles_name_id);
			}
			break;
		case R.id.profiles_main_iv_home_set:
			Intent intent_home = new Intent(this, ProfilesSelectActivity.class);
			intent_home.putExtra("profiles", "home");
			// The picker opens on the current home slot value; the choice returns as select_id
			// under HOME_SELECT_PROFILES.
			intent_home.putExtra("index", profiles_name_id[2]);
			startActivityForResult(intent_home, HOME_SELECT_PROFILES);
			animationForNew();

			break;
		case R.id.profiles_main_ll_road:
			if (!road_rb.isChecked()) {
				setrb(road_rb, 2);
				profiles_name_id[4] = 2;
				updateProfiles(getUID(), profiles_name_id);
			}
			break;
		case R.id.profiles_main_iv_road_set:
			Intent intent_road = new Intent(this, ProfilesSelectActivity.class);
			intent_road.putExtra("profiles", "road");
			intent_road.putExtra("index", profiles_name_id[3]);
			startActivityForResult(intent_road, ROAD_SELECT_PROFILES);
			animationForNew();
			break;
		case R.id.profiles_main_ll_auto:
			// Auto needs both points. There is no isChecked test, so clicking it again resends the
			// update and reapplies the location check.
			if (home_bean != null && school_bean != null) {
				setrb(auto_rb, 3);
				profiles_name_id[4] = 3;
				updateProfiles(getUID(), profiles_name_id);
				// isWhere returns 1 near home, which applies the home profile; 2 near school,
				// which hands over to the repeating AlarmReceiver broadcast; and 3 elsewhere,
				// which applies the road profile.
				switch (isWhere(home_bean, school_bean)) {
				case 1:
					startProfiles(home_profiles);
					break;
				case 2:
					// A trigger time of 0 lies in the past, so the first broadcast is due at once
					// and then repeats every 60,000 ms (1000 × 60).
					aManager.setRepeating(AlarmManager.RTC, 0, 1000 * 60,
							pendingIntent);
					break;
				case 3:
					startProfiles(road_profiles);
					break;
				}
			} else {
				// The row stays unchecked. Confirming opens ProfilesAutoActivity with the current,
				// possibly null, points, and the new points return under HOME_SCHOOL_POINT.
				auto_rb.setChecked(false);
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("设定家和学校的位置")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent_auto = new Intent(
												ProfilesMainActivity.this,
												ProfilesAutoActivity.class);
										intent_auto.putExtra("home_bean",
												home_bean);
										intent_auto.putExtra("school_bean",
												school_bean);
										startActivityForResult(intent_auto,
												HOME_SCHOOL_POINT);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
			break;
		case R.id.profiles_main_iv_auto_set:
			Intent intent_auto = new Intent(this, ProfilesAutoActivity.class);
			intent_auto.putExtra("home_bean", home_bean);
			intent_auto.putExtra("school_bean", school_bean);
			startActivityForResult(intent_auto, HOME_SCHOOL_POINT);
			animationForNew();
			break;
		case R.id.profiles_main_ll_close:
			if (!close_rb.isChecked()) {
				// The dialog does not block, so setChecked(false) runs at once and close stays
				// unchecked until the user confirms, when setrb checks it.
				closeDialog();
				close_rb.setChecked(false);
			}
			break;
		case R.id.profiles_main_iv_help:
			Intent tips_intent = new Intent();
			ArrayList<Integer> mList = new ArrayList<Integer>();
			tips_intent.setClass(this, TreasureTipsActivity.class);
			mList.add(R.drawable.profiles_tips1);
			tips_intent.putExtra("type", 1);
			tips_intent.putExtra("help", "help");
			tips_intent.putIntegerArrayListExtra("tips", mList);
			startActivity(tips_intent);
			animationForNew();
			break;
		default:
			break;
		}

	}

	/**
	 * Clears every row and icon, then checks one. select_index must be the position of checked_rb
	 * in rb; otherwise the checked box and the highlighted icon would sit on different rows.
	 */
	public void setrb(CheckBox checked_rb, int select_index) {
		for (int i = 0; i < rb.length; i++) {
			rb[i].setChecked(false);
			iv[i].setBackgroundDrawable(getResources().getDrawable(iv_id[i]));
		}

		checked_rb.setChecked(true);
		iv[select_index].setBackgroundDrawable(getResources().getDrawable(
				iv_select_id[select_index]));

	}

	private void initProfilesTv() {
		tv[0].setText(profiles_name[profiles_name_id[0]]);
		// Slot 1, the play profile, has no label on this screen.
		tv[1].setText(profiles_name[profiles_name_id[2]]);
		tv[2].setText(profiles_name[profiles_name_id[3]]);
		// Slot 4 indexes rb, which has entries 0 to 4. The value 5 is skipped, so no row is marked
		// and no out-of-range index is reached.
		if (profiles_name_id[4] != 5) {
			setrb(rb[profiles_name_id[4]], profiles_name_id[4]);
		}
	}

	public void getProfiles(String uid) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_profiles");
		params.put("abaca_module", "profiles");
		params.put("uid", uid);
		// The dialog field is reassigned on each request. onFinish dismisses whichever dialog the
		// field holds at that moment, so overlapping requests share one reference.
		dialog = getDialog();
		RestClient.get("http://profiles.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.v("shouji.gexing.main", "onStart is run");
					}

					@Override
					public void onSuccess(String response) {
						Log.v("shouji.gexing.main", response);
						// Parsing the response, including reapplying the ringer mode, happens
						// here.
						initResponseData(response);
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Log.v("shouji.gexing.main", "onFailure is run");
						Toast.makeText(ProfilesMainActivity.this, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						Log.v("shouji.gexing.main", "onFinish is run");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	public void updateProfiles(String uid, int[] response) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_profiles");
		params.put("abaca_module", "profiles");
		params.put("uid", uid);
		// Values are sent as decimal strings, and slot 4 goes as no_profiles; for example,
		// choosing home sends no_profiles "1".
		params.put("school_profiles", "" + response[0]);
		params.put("play_profiles", "" + response[1]);
		params.put("home_profiles", "" + response[2]);
		params.put("road_profiles", "" + response[3]);
		params.put("no_profiles", "" + response[4]);
		dialog = getDialog();
		RestClient.get("http://profiles.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.v("shouji.gexing.main", "onStart is run");
					}

					@Override
					public void onSuccess(String response) {
						Log.v("shouji.gexing.main", response);
						// The reply is parsed like a fetch, so the values the server echoes, not
						// the local array, become the new state.
						initResponseData(response);
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Log.v("shouji.gexing.main", "onFailure is run");
						Toast.makeText(ProfilesMainActivity.this, "情景模式更新失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Log.v("shouji.gexing.main", "onFinish is run");
					}
				});
	}

	private void initResponseData(String response) {
		try {
			// Each field reparses the full response. A missing data object or key throws
			// JSONException, which is caught below; the fields already assigned keep their new
			// values, while the rest keep the previous ones.
			school_profiles = ((JSONObject) new JSONObject(response).get("data"))
					.getInt("school_profiles");
			play_profiles = ((JSONObject) new JSONObject(response).get("data"))
					.getInt("play_profiles");
			home_profiles = ((JSONObject) new JSONObject(response).get("data"))
					.getInt("home_profiles");
			road_profiles = ((JSONObject) new JSONObject(response).get("data"))
					.getInt("road_profiles");
			no_profiles = ((JSONObject) new JSONObject(response).get("data"))
					.getInt("no_profiles");
			// Server value 4 is mapped to a fixed value per slot: school to 3 (silent), play and
			// home to 2 (vibrate), road to 0 (ring plus vibrate). Any other value is copied as is.
			// Example: home_profiles 4 makes slot 2 equal 2, which shows the vibrate label.
			if (school_profiles == 4) {
				profiles_name_id[0] = 3;
			} else {
				profiles_name_id[0] = school_profiles;
			}
			if (play_profiles == 4) {
				profiles_name_id[1] = 2;
			} else {
				profiles_name_id[1] = play_profiles;
			}
			if (home_profiles == 4) {
				profiles_name_id[2] = 2;
			} else {
				profiles_name_id[2] = home_profiles;
			}
			if (road_profiles == 4) {
				profiles_name_id[3] = 0;
			} else {
				profiles_name_id[3] = road_profiles;
			}

			// Slot 4 is copied without remapping, so a value of 5 reaches the guard in
			// initProfilesTv.
			profiles_name_id[4] = no_profiles;
			initProfilesTv();
			// The raw server values are stored, including 4, rather than the remapped slots;
			// choose_profiles_type holds the mode index.
			sharedPreferences.edit().putInt("school_profiles", school_profiles)
					.commit();
			sharedPreferences.edit().putInt("play_profiles", play_profiles)
					.commit();
			sharedPreferences.edit().putInt("home_profiles", home_profiles)
					.commit();
			sharedPreferences.edit().putInt("road_profiles", road_profiles)
					.commit();
			sharedPreferences.edit().putInt("choose_profiles_type", no_profiles)
					.commit();
			// Applies the mode. Cases 1 (home) and 2 (road) set the ringer at once from the raw
			// value, so a raw 4 reaches the default case in startProfiles and rings. Cases 0
			// (school) and 3 (auto) start the repeating broadcast, and 4 or any other value
			// changes nothing here.
			switch (no_profiles) {
			case 1:
				startProfiles(home_profiles);
				break;
			case 2:
				startProfiles(road_profiles);
				break;
			case 3:
				aManager.setRepeating(AlarmManager.RTC, 0, 1000 * 60,
						pendingIntent);
				break;
			case 0:
				aManager.setRepeating(AlarmManager.RTC, 0, 1000 * 60,
						pendingIntent);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves all state alone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case HOME_SELECT_PROFILES:
				// A missing select_id defaults to 4, which shows the blank label and stores 4 in
				// the slot.
				home_tv.setText(profiles_name[data.getIntExtra("select_id", 4)]);
				profiles_name_id[2] = data.getIntExtra("select_id", 4);
				updateProfiles(getUID(), profiles_name_id);
				break;
			case ROAD_SELECT_PROFILES:
				road_tv.setText(profiles_name[data.getIntExtra("select_id", 4)]);
				profiles_name_id[3] = data.getIntExtra("select_id", 4);
				updateProfiles(getUID(), profiles_name_id);
				break;
			case HOME_SCHOOL_POINT:
				// Absent extras give null, which disables the auto row again until points are set.
				home_bean = (MyPointBean) data.getSerializableExtra("home_bean");
				school_bean = (MyPointBean) data
						.getSerializableExtra("school_bean");
			default:
				break;
			}
		}
	}

	public void closeDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("关闭后将不再管理手机状态,请关闭后设置自己的手机音量,确认关闭么?");
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button commits close: row 4 is checked and mode 4 is sent.
				// initResponseData has no case for 4, so the current ringer setting stays as it
				// is.
				setrb(close_rb, 4);
				profiles_name_id[4] = 4;
				updateProfiles(getUID(), profiles_name_id);

			}
		});
		ab.show();
	}

	private void initPointData(String uid) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_point");
		params.put("abaca_module", "together");
		params.put("uid", uid);
		// This request shows no dialog, and failures are only logged, which leaves the points
		// null.
		RestClient.post("http://profiles.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.v("shouji.gexing.main", "onStart is run");
					}

					@Override
					public void onSuccess(String response) {
						Log.v("shouji.gexing.main", response);
						try {
							JSONObject object = (JSONObject) new JSONObject(
									response).get("data");
							// fastjson parses myhome and myschool into beans. A missing key makes
							// get throw JSONException, which is caught below; in that case
							// home_bean may already be set while school_bean is not.
							home_bean = JSON.parseObject(object.get("myhome")
									.toString(), MyPointBean.class);
							school_bean = JSON.parseObject(object
									.get("myschool").toString(),
									MyPointBean.class);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Log.v("shouji.gexing.main", "onFailure is run");
					}

					@Override
					public void onFinish() {
						Log.v("shouji.gexing.main", "onFinish is run");
					}
				});
	}

	/**
	 * Maps a profile index to a ringer setting: 0 ring plus vibrate, 2 vibrate, 3 silent, and any
	 * other value, including 1 and 4, ring.
	 */
	private void startProfiles(int id) {
		switch (id) {
		case 0:
			ringAndVibrate(audio);
			break;
		case 2:
			vibrate(audio);
			break;
		case 3:
			silent(audio);
			break;
		default:
			ring(audio);
			break;
		}
	}

	/**
	 * Each helper sets the ringer mode and the vibration for both the ringer and notifications, so
	 * switching helpers fully overwrites the previous settings.
	 */
	protected void ringAndVibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
	}

	protected void ring(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}

	protected void vibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
	}

	protected void silent(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}

	/**
	 * Returns 1 if the fix is within 50 of home (in GPSUtils.getDistance units), else 2 if within
	 * 50 of school, else 3. Home wins when both are close: 30 from home and 10 from school gives
	 * 1. Both points must be non-null.
	 */
	public int isWhere(MyPointBean home, MyPointBean school) {
		return GPSUtils.getDistance(MyLongitude, MyLatitude, home.getLongitude(),
				home.getLatitude()) < 50 ? 1 : GPSUtils.getDistance(MyLongitude,
				MyLatitude, school.getLongitude(), school.getLatitude()) < 50 ? 2
				: 3;
	}
}
