/*
 * Transparent-style activity that only shows a confirm dialog for switching the phone's sound
 * profile. The profile comes from the "play_profiles" intent extra. Pressing the positive button
 * applies the matching ringer and vibrate settings through AudioManager. Either button then
 * finishes the activity.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.media.AudioManager;
import android.os.Bundle;

import shouji.gexing.groups.main.frontend.ui.R;

public class ProfilesDialogActivity extends Activity {

	private int play_profiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_dialog_activity);
		// -1 is used when the extra is missing, and it falls through to the ring-only default.
		play_profiles = getIntent().getIntExtra("play_profiles", -1);
		setRing();
	}


	public void setRing() {
		final AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		Builder ab = new Builder(this);
		ab.setTitle("切到下课模式");
		ab.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ab.setPositiveButton("好滴", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 0 means ring and vibrate, 2 means vibrate only, and 3 means silent. Any other
				// value, including 1 and the -1 default, gives ring without vibration.
				switch (play_profiles) {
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
				finish();
			}
		});
		ab.show();
	}

	/**
	 * Each profile helper first sets the ringer mode and then sets vibration on or off for both
	 * ringer and notification. This keeps the two vibrate types in step.
	 */
	protected void ringAndVibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_ON);
	}

	protected void ring(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);
	}

	protected void vibrate(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_ON);
	}

	/**
	 * Silent mode turns both vibrate types off, so nothing rings and nothing vibrates.
	 */
	protected void silent(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);
	}
}
