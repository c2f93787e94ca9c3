/*
 * Tests the ringer-profile plugin: choosing a mode on the profiles screen sets the AudioManager
 * ringer mode and is saved both on the server and under "alarm_record"; the school timetable is
 * built with a time picker and a wheel screen; a one-minute repeating alarm switches between the
 * lesson and break profiles, optionally through a confirmation screen; location broadcasts apply
 * the profile of the chosen mode; auto mode first asks for home and school points. Most tests
 * start with profiles(), which registers a fresh user so that saved state from other tests does
 * not apply, and then read the ringer mode as the observable result.
 */
package shouji.gexing.groups.plugin.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.TimePicker;

import shouji.gexing.groups.main.frontend.ui.AppTestSupport;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesDialogActivity;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesMainActivity;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesWheelActivity;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;

/** The ringer profiles, their screens, the minute alarm and the geofence receiver. */
public class ProfilesTest extends AppTestSupport {

	static AudioManager audio() {
		// The application's AudioManager; its ringer mode is what most assertions check.
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	static boolean checked(Activity a, String id) {
		// Any checkable view looked up by id name, such as the mode check marks.
		return ((Checkable) find(a, id)).isChecked();
	}

	static ProfilesMainActivity profiles(String email) throws Exception {
		register(email, email.substring(0, email.indexOf('@')));
		ProfilesMainActivity p = start(ProfilesMainActivity.class, null);
		settle();
		return p;
	}

	@Test
	public void fromTheTreasureTabModesSwitchTheRingerAndAreSaved() throws Exception {
		register("ring1@t.example", "情景一号");
		Activity main = start(MainActivity.class, null);
		settle();
		// The treasure tab's ring button 1001 opens a tips screen, and tapping that screen's image
		// opens the profiles screen.
		click(find(main, "gp_update_rb_treasures"));
		settle();
		click(find(main, "1001"));
		settle();
		Activity tips = next(main);
		tap(tips, "update_tips_image");
		Activity p = next(tips);
		settle();
		// By default school is silent and home rings.
		assertEquals("静音", text(p, "profiles_main_tv_school_text"));
		assertEquals("响铃", text(p, "profiles_main_tv_home_text"));

		// Starting from silent makes the switch to home visibly change the ringer to normal.
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		tap(p, "profiles_main_ll_home");
		assertTrue(checked(p, "profiles_main_iv_home_cb"));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		tap(p, "profiles_main_ll_school");
		// Choosing school schedules a repeating alarm every 60000 ms, once a minute; later tests
		// fire it by hand.
		ScheduledAlarm alarm = shadowOf((AlarmManager) p.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);

		tap(p, "profiles_main_ll_close");
		// Close mode needs confirmation: its mark stays off until the dialog's yes.
		assertFalse(checked(p, "profiles_main_iv_close_cb"));
		yes();
		assertTrue(checked(p, "profiles_main_iv_close_cb"));
		// saved on the server: a fresh screen loads it
		Activity again = start(ProfilesMainActivity.class, null);
		settle();
		assertTrue(checked(again, "profiles_main_iv_close_cb"));

		tap(again, "profiles_main_iv_share");
		// The share button starts a chooser whose nested intent carries the text.
		Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载地址：http://profiles.example"));
	}

	@Test
	public void homeProfilePickedFromTheListIsApplied() throws Exception {
		ProfilesMainActivity p = profiles("ring2@t.example");
		tap(p, "profiles_main_ll_home");
		tap(p, "profiles_main_iv_home_set");
		Activity select = next(p);
		// The select screen opens with ring checked.
		assertTrue(checked(select, "profiles_set_rb_ring"));
		tap(select, "振动");
		tap(select, "profiles_set_iv_sure");
		result(p, select);
		assertEquals("振动", text(p, "profiles_main_tv_home_text"));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		// The test expects 2 under home_profiles once vibrate is chosen; -1 would mean nothing was
		// stored.
		assertEquals(2, p.getSharedPreferences("alarm_record", 0).getInt("home_profiles", -1));
	}

	/** Sets lesson index's start on the school screen through its time picker. */
	static void lesson(Activity school, int index, int minuteOfDay) throws Exception {
		// Lesson rows are numbered from 1, so index 0 is profiles_school_set_ll_1. For 7*60+30 =
		// 450 the picker is set to hour 7, minute 30.
		tap(school, "profiles_school_set_ll_" + (index + 1));
		AlertDialog d = dialog();
		TimePicker t = (TimePicker) d.findViewById(R.id.timePkr);
		t.setCurrentHour(minuteOfDay / 60);
		t.setCurrentMinute(minuteOfDay % 60);
		yes();
	}

	static void lessonLength(Activity school, int wheelIndex) throws Exception {
		tap(school, "profiles_school_set_iv_lesslong");
		// The wheel index selects the lesson length: index 1 gives "10分钟" in the timetable test,
		// and index 0 is the 5-minute length that fireAt assumes.
		ProfilesWheelActivity wheel = (ProfilesWheelActivity) next(school);
		((WheelView) wheel.findViewById(R.id.profiles_school_lesson_wheel_view)).setCurrentItem(wheelIndex);
		tap(wheel, "profiles_school_lesson_wheel_bt_sure");
		result(school, wheel);
	}

	@Test
	public void schoolTimetableIsSavedAndLoadedBack() throws Exception {
		ProfilesMainActivity p = profiles("ring3@t.example");
		tap(p, "profiles_main_iv_school_set");
		Activity school = next(p);
		settle();
		// The default first lesson starts at 08:00.
		assertEquals("上课08:00", text(school, "profiles_school_lession_tv_go"));
		lesson(school, 0, 7 * 60 + 30);
		lessonLength(school, 1);
		tap(school, "profiles_school_set_iv_go");
		// Entry 2 of the lesson-mode menu is the one saved as school_profiles 2.
		clickItem(2);
		tap(school, "profiles_school_set_cb");

		Activity reopened = start(school.getClass(), school.getIntent());
		settle();
		assertEquals("上课07:30", text(reopened, "profiles_school_lession_tv_go"));
		// A 07:30 start with a 10-minute length ends at 07:40.
		assertEquals("下课07:40", text(reopened, "profiles_school_lession_tv_finish"));
		assertEquals("10分钟", text(reopened, "profiles_school_set_tv_lesslong"));
		assertTrue(checked(reopened, "profiles_school_set_cb"));
		SharedPreferences sp = p.getSharedPreferences("alarm_record", 0);
		assertEquals(2, sp.getInt("school_profiles", -1));
		// Times are saved as one comma-separated string with a leading comma; lesson two keeps its
		// default 08:50 to 09:00.
		assertTrue(sp.getString("startTime", "").startsWith(",07:30,08:50,"));
		assertTrue(sp.getString("endTime", "").startsWith(",07:40,09:00,"));
	}

	@Test
	public void lessonCountStaysBetweenOneAndTen() throws Exception {
		ProfilesMainActivity p = profiles("ring4@t.example");
		tap(p, "profiles_main_iv_school_set");
		Activity school = next(p);
		settle();
		// Three adds reach ten, so the default timetable has seven lessons.
		for (int i = 0; i < 3; i++)
			tap(school, "profiles_school_set_tv_add");
		assertEquals("第十节课", ((TextView) school.findViewById(R.id.profiles_school_set_ll_10).findViewById(R.id.profiles_school_lession_tv)).getText());
		tap(school, "profiles_school_set_tv_add");
		// An eleventh lesson is refused with a toast.
		assertEquals("最多可到十节课  亲", toast());
		tap(school, "profiles_school_set_tv_cut");
		// The cut asks first; the negative button keeps lesson ten.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(View.VISIBLE, school.findViewById(R.id.profiles_school_set_ll_10).getVisibility());
		tap(school, "profiles_school_set_tv_cut");
		yes();
		assertEquals(View.GONE, school.findViewById(R.id.profiles_school_set_ll_10).getVisibility());
	}

	/** Minute of the day now, kept away from the first minutes and from a minute's end. */
	static int nowMinute() throws Exception {
		Calendar c = Calendar.getInstance();
		// Waits until the minute of the day is at least 6, so that now minus up to 5 stays at or
		// above minute 1, and until second 50 has not passed, so the minute does not roll over
		// while the lesson is set and the alarm fired. For 14:23:10 it returns 863.
		while (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) < 6 || c.get(Calendar.SECOND) > 50) {
			Thread.sleep(1000);
			c = Calendar.getInstance();
		}
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Sets lesson one to start `before` minutes ago (5-minute lessons) and fires the school alarm. */
	static void fireAt(Activity school, Activity p, int before) throws Exception {
		for (int tries = 0; tries < 3; tries++) {
			int now = nowMinute();
			// With 5-minute lessons, before = 2 puts now inside the lesson, and before = 5 makes
			// the lesson end at the current minute.
			lesson(school, 0, now - before);
			AlarmManager am = (AlarmManager) p.getSystemService(Context.ALARM_SERVICE);
			// Fires the next scheduled alarm, the minute alarm, by hand, and settle lets its
			// handling finish.
			shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
			settle();
			// If the minute changed meanwhile the result may be for the wrong minute, so it
			// retries up to three times; after the third try it returns without a further check.
			if (nowMinute() == now)
				return;
		}
	}

	@Test
	public void minuteAlarmSwitchesForLessonAndBreak() throws Exception {
		ProfilesMainActivity p = profiles("ring5@t.example");
		tap(p, "profiles_main_ll_school");
		tap(p, "profiles_main_iv_school_set");
		Activity school = next(p);
		settle();
		lessonLength(school, 0);
		// one lesson only, so no other lesson of the default timetable holds the current minute
		for (int i = 0; i < 6; i++) {
			tap(school, "profiles_school_set_tv_cut");
			yes();
		}
		// in class: silent (the school profile)
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		fireAt(school, p, 2);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		// the lesson's last minute: the break profile (ring)
		fireAt(school, p, 5);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		// with "ask first" the break profile waits for the dialog
		tap(school, "profiles_school_set_cb");
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		fireAt(school, p, 5);
		Application app = RuntimeEnvironment.getApplication();
		// With "ask first" checked, the alarm starts ProfilesDialogActivity and leaves the ringer
		// silent until the dialog is answered.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfilesDialogActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		// Starts the confirmation screen with the captured intent, because Robolectric only
		// records started activities.
		start(ProfilesDialogActivity.class, ask);
		AlertDialog d = dialog();
		assertEquals("切到下课模式", shadowOf(d).getTitle().toString());
		yes();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
	}

	static void geofence(String type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sends the receiver's action with LOCATION_TYPE as a string; settle lets the receiver
		// finish before the ringer is read.
		app.sendBroadcast(new Intent("shouji.gexing.groups.plugin.profiles.receiver.LocationReceiver").putExtra("LOCATION_TYPE", type));
		settle();
	}

	@Test
	public void geofenceBroadcastsFollowTheChosenMode() throws Exception {
		ProfilesMainActivity p = profiles("ring6@t.example");
		tap(p, "profiles_main_ll_home");
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In home mode, type "2" leaves the ringer alone and type "1" applies the home profile
		// (ring).
		geofence("2");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		geofence("1");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		tap(p, "profiles_main_ll_road");
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In road mode, type "4" switches to ring.
		geofence("4");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		tap(p, "profiles_main_ll_close");
		yes();
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Once close mode is confirmed, location broadcasts no longer change the ringer.
		geofence("1");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
	}

	/** Sets the home (row "home", type 1) or school point through mate's point screen. */
	static void point(Activity auto, String row) throws Exception {
		tap(auto, row);
		Activity set = next(auto);
		settle();
		// Commits the current position as the point and confirms it; result hands the point back
		// to the auto screen.
		tap(set, "mate_setpoint_btn_commit");
		yes();
		result(auto, set);
	}

	@Test
	public void autoModeAsksForPointsThenKnowsHome() throws Exception {
		// The device position is fixed before the points are set, so both points and the later
		// check use the same place.
		located(39.915, 116.404);
		ProfilesMainActivity p = profiles("ring7@t.example");
		tap(p, "profiles_main_iv_home_set");
		Activity select = next(p);
		// The home profile is set to vibrate, so a ringer change to vibrate shows that home was
		// recognized.
		tap(select, "振动");
		tap(select, "profiles_set_iv_sure");
		result(p, select);

		tap(p, "profiles_main_ll_auto");
		// Without points, auto mode stays unchecked and a dialog asks for them.
		assertFalse(checked(p, "profiles_main_iv_auto_cb"));
		AlertDialog d = dialog();
		assertEquals("设定家和学校的位置", shadowOf(d).getMessage().toString());
		yes();
		Activity auto = next(p);
		point(auto, "profiles_auto_ll_home");
		point(auto, "profiles_auto_iv_school_set");
		// The home point is shown as the integer parts of 39.915 and 116.404.
		assertEquals("39,116", text(auto, "profiles_auto_tv_home"));
		// Back is sent through onKeyDown so the auto screen returns its result to the profiles
		// screen.
		auto.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(p, auto);

		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		tap(p, "profiles_main_ll_auto");
		assertTrue(checked(p, "profiles_main_iv_auto_cb"));
		// With the points set and the device at the home point, auto mode checks and applies the
		// home profile.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
	}
}
