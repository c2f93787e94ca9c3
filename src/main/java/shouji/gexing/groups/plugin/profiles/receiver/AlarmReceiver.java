/*
 * Switches the phone ringer when an alarm broadcast arrives, using a class schedule stored in the
 * "alarm_record" preferences. It acts only when choose_profiles_type is 0 or 3. It first looks for
 * a stored class interval that contains the current minute and applies the class mode. Otherwise
 * it checks whether the current minute equals a stored end time, then applies the break mode or,
 * when isInform is set, starts ProfilesDialogActivity with it. Mode codes map through the same
 * switch each time (0 ring+vibrate, 2 vibrate, 3 silent, anything else ring), and at most one
 * change is made per broadcast.
 */
package shouji.gexing.groups.plugin.profiles.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.util.Calendar;
import java.util.Date;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesDialogActivity;

/**
 * 闹钟广播：上下课 情景模式变更
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Filled from the stored lists during onReceive and only read within that same call.
	 */
	private String[] finishtime;

	private String[] gotime;

	/**
	 * Display names indexed by mode code, used only for the log line. profileName falls back to
	 * the number for codes outside the array.
	 */
	private String[] profiles_name = { "响铃+振动", "响铃", "振动", "静音", " ", " " };

	/**
	 * Returns Calendar.compareTo of the two dates: negative when d1 is earlier, 0 for the same
	 * moment, positive when later. Callers build both dates with the same year, month and day, so
	 * only hour and minute decide the result.
	 */
	public static int timeCompare(Date d1, Date d2) {
		Calendar ca1 = Calendar.getInstance();
		Calendar ca2 = Calendar.getInstance();

		try {

			ca1.setTime(d1);
			ca2.setTime(d2);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ca1.compareTo(ca2);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"alarm_record", Context.MODE_PRIVATE);
		String hour = String.valueOf(Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(Calendar.getInstance().get(
				Calendar.MINUTE));

		// The fixed date parts match those used for the schedule times below, so the comparison
		// ignores the real date.
		Date nowdate = new Date(0, 0, 0, Integer.parseInt(hour),
				Integer.parseInt(minute));

		// Zero-padded ("09:05") as getTime stores the end times, so the equality check below matches.
		String nowTime = String.format("%02d:%02d", Integer.parseInt(hour), Integer.parseInt(minute));

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int school_profiles = sharedPreferences
				.getInt("school_profiles", -1);// 上课模式
		int play_profiles = sharedPreferences.getInt("play_profiles", -1);// 下课模式

		int choose_profiles_type = sharedPreferences.getInt(
				"choose_profiles_type", -1);
		String sp_gotime = sharedPreferences.getString("startTime", "");
		String sp_finishtime = sharedPreferences.getString("endTime", "");
		boolean isInform = sharedPreferences.getBoolean("isInform", false);

		// 0 and 3 are the types that use the class schedule. In type 3, LocationReceiver leaves
		// school reports to this receiver.
		if (choose_profiles_type == 0 || choose_profiles_type == 3) {
			DebugUtils.error("上课模式***********", profileName(school_profiles)
					+ "  下课模式= " + profileName(play_profiles));

			// 当前时间是否在 上课模式列表中

			if (!sp_gotime.trim().equals("")) {

				// Each stored list starts with one separator, for example ",08:00,09:40".
				// substring(1) drops it before splitting into "HH:mm" entries, and gotime[i] with
				// finishtime[i] forms one interval.
				finishtime = sp_finishtime.substring(1).split(",");
				gotime = sp_gotime.substring(1).split(",");

				// Stops at the shorter list, so an unpaired start or end time is ignored.
				for (int i = 0; i < gotime.length && i < finishtime.length; i++) {

					// s=1 表示nowdate 〉gotime[下标] ; s=-1 表示nowdate 〈gotime[下标]
					int s = timeCompare(nowdate, new Date(0, 0, 0,
							Integer.parseInt(gotime[i].split(":")[0]),
							Integer.parseInt(gotime[i].split(":")[1])));

					// x=1 表示nowdate 〉finishtime[下标] ; x=-1 表示nowdate
					// 〈finishtime[下标]
					int x = timeCompare(nowdate, new Date(0, 0, 0,
							Integer.parseInt(finishtime[i].split(":")[0]),
							Integer.parseInt(finishtime[i].split(":")[1])));

					// The test is strictly inside the interval. For 08:00–08:45, at 08:00 s is 0
					// and nothing is applied here, while 08:01 to 08:44 match. s and x are tested
					// against exactly 1 and -1. The first matching interval wins and the method
					// returns.
					if (s == 1 && x == -1) {
						switch (school_profiles) {
						default:
							ring(audio);
							break;
						case 0:
							ringAndVibrate(audio);
							break;
						case 2:
							vibrate(audio);
							break;
						case 3:
							silent(audio);
							break;
						}
						return;
					}
				}
			}
			// Reached only when no interval contains the current minute. It matches an end time by
			// exact text, so the break mode is applied only during the minute the class ends.
			if (!sp_finishtime.trim().equals("")) {
				finishtime = sp_finishtime.substring(1).split(",");

				for (int i = 0; i < finishtime.length; i++) {

					if (nowTime.equals(finishtime[i])) {

						// With isInform, the ringer is left unchanged here and the break mode is
						// passed to ProfilesDialogActivity. FLAG_ACTIVITY_NEW_TASK is needed to
						// start an activity from a receiver context.
						if (isInform) {
							Intent inten = new Intent(context,
									ProfilesDialogActivity.class);
							inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							inten.putExtra("play_profiles", play_profiles);
							context.startActivity(inten);
							return;
						}

						switch (play_profiles) {
						default:
							ring(audio);
							break;
						case 0:
							ringAndVibrate(audio);
							break;
						case 2:
							vibrate(audio);
							break;
						case 3:
							silent(audio);
							break;
						}

						return;
					}
				}
			}
		}

	}

	private String profileName(int id) {
		if (id < 0 || id >= profiles_name.length)
			return String.valueOf(id);
		return profiles_name[id];
	}

	/**
	 * 响铃+振动
	 */
	@SuppressWarnings("deprecation")
	protected void ringAndVibrate(AudioManager audio) {
		// Each of the four mode methods sets the ringer mode first and then the vibrate settings.
		// Ring differs from this one by turning vibration off, vibrate by using
		// RINGER_MODE_VIBRATE, and silent by both.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_SETTING_ON,
				AudioManager.VIBRATE_SETTING_ON);
	}

	/**
	 * 铃声
	 */
	@SuppressWarnings("deprecation")
	protected void ring(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_SETTING_ON,
				AudioManager.VIBRATE_SETTING_OFF);
	}

	/**
	 *
	 * 振动
	 */
	@SuppressWarnings("deprecation")
	protected void vibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_SETTING_ON,
				AudioManager.VIBRATE_SETTING_ON);
	}

	/**
	 *  
	 * 静音
	 */
	@SuppressWarnings("deprecation")
	protected void silent(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_SETTING_ON,
				AudioManager.VIBRATE_SETTING_OFF);
	}
}
