/*
 * Applies a ringer mode when a location report broadcast arrives. The report type comes from the
 * string extra "LOCATION_TYPE" (1 home, 2 and 4 on the road, 3 school). choose_profiles_type from
 * the "alarm_record" preferences decides which reports count: 1 reacts only to home, 2 only to
 * road, and 3 to both, leaving school to AlarmReceiver. startProfiles maps the stored
 * home_profiles or road_profiles code onto the AudioManager the same way AlarmReceiver does.
 */
package shouji.gexing.groups.plugin.profiles.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import shouji.gexing.framework.utils.DebugUtils;

/**
 * 位置上报 广播接收 包括 进家 出门 自动设置 的功能
 * 
 */
public class LocationReceiver extends BroadcastReceiver {
	/**
	 * Assigned at the start of each onReceive. startProfiles reads it, so it must be set before
	 * any mode is applied.
	 */
	AudioManager audio;

	@Override
	public void onReceive(Context context, Intent intent) {

		DebugUtils.error("LocationReceiver----------", "LocationReceiver");
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The extra arrives as text and is parsed to an int here.
		int LOCATION_TYPE = Integer.parseInt(intent
				.getStringExtra("LOCATION_TYPE"));// 上报类型

		DebugUtils.error("LOCATION_TYPE", LOCATION_TYPE + "--------------");

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"alarm_record", Context.MODE_PRIVATE);

		int choose_profiles_type = sharedPreferences.getInt(
				"choose_profiles_type", -1);
		// -1 when never saved; startProfiles then falls to its default and sets plain ring.
		int home_profiles = sharedPreferences.getInt("home_profiles", -1);// 进家 模式
		int road_profiles = sharedPreferences.getInt("road_profiles", -1);// 在路上 模式

		// Any type other than 1, 2 or 3, including -1 when unset, changes nothing.
		if (choose_profiles_type != 4)
			if (choose_profiles_type == 1) {
				if (LOCATION_TYPE == 1) {
					startProfiles(home_profiles);
					DebugUtils.error("进家喽", "进家喽");
				}
			} else if (choose_profiles_type == 2) {
				if (LOCATION_TYPE == 2 || LOCATION_TYPE == 4) {
					startProfiles(road_profiles);
					DebugUtils.error("路上喽", "路上喽");
				}
			} else if (choose_profiles_type == 3) {

				DebugUtils.error("智能情景模式", "智能情景模式喽");
				switch (LOCATION_TYPE) {
				case 1: // 进家
					startProfiles(home_profiles);
					DebugUtils.error("进家喽", "进家喽");
					break;
				case 3: // 学校的情景模式LocationReceiver不操作 由 AlarmReceiver执行
					DebugUtils.error("学校的情景模式LocationReceiver不操作 ",
							" 由 AlarmReceiver执行");
					break;
				case 2: // 在路上
				case 4: // 路上
					startProfiles(road_profiles);
					DebugUtils.error("路上喽", "路上喽");
					break;
				}
			}

	}

	/**
	 * 开启情景模式
	 * 
	 * @param id
	 *            设置模式id
	 */
	private void startProfiles(int id) {
		// Codes follow the selection screen: 0 ring+vibrate, 2 vibrate, 3 silent. 1 and any other
		// value, such as -1, give ring.
		switch (id) {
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
	}

	/**
	 * 响铃+振动
	 */
	@SuppressWarnings("deprecation")
	protected void ringAndVibrate(AudioManager audio) {
		// Same four mode helpers as in AlarmReceiver: the ringer mode is set first, then vibration
		// on or off.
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
