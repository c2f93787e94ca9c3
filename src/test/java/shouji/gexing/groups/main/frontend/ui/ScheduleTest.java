/*
 * Drives the timetable mini-app end to end under Robolectric: a new user creates a timetable in
 * the editor, picks Monday morning's four courses on the wheel screen, saves into the week view,
 * and later opens straight into that view. The helpers chain these screens: firstEdit registers
 * and reaches the editor, mondayWheels opens the wheels, pick sets them and hands the result back,
 * and save returns the week view. row reads one row of cells as a single string. Other tests add a
 * custom course, share a timetable as a QR code that a second user scans from a synthesised camera
 * frame, and edit the timetable from the settings screen.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import shouji.gexing.groups.main.frontend.ui.plugins.TreasureTipsActivity;
import shouji.gexing.groups.plugin.schedule.bean.CourseBean;
import shouji.gexing.groups.plugin.schedule.frontend.ui.GenerateQRCodeActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleEditActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleEditWheelActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleHomeActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleMainActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleSetActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleTextActivity;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;
import shouji.gexing.groups.plugin.schedule.zxing.activity.CaptureActivity;

/** The timetable from the treasure tab, through the server's schedule module. */
public class ScheduleTest extends AppTestSupport {
	/**
	 * Wheel ids in the order pick sets them, so picks[i] goes to the i-th wheel of the morning
	 * row.
	 */
	private static final int[] WHEELS = { R.id.schedule_edit_wheel_first, R.id.schedule_edit_wheel_second,
			R.id.schedule_edit_wheel_third, R.id.schedule_edit_wheel_four };
	/**
	 * Cells of a week-view morning row, read left to right; the editor uses its own ids for the
	 * same four cells.
	 */
	private static final int[] HOME_UP = { R.id.schedule_home_item_up_tv1, R.id.schedule_home_item_up_tv2,
			R.id.schedule_home_item_up_tv3, R.id.schedule_home_item_up_tv4 };
	/**
	 * Weekday columns Monday to Friday at indexes 0 to 4, matching the day number computed in the
	 * first test.
	 */
	private static final int[] HOME_DAYS = { R.id.schedule_home_monday_top_ll, R.id.schedule_home_tuesday_top_ll,
			R.id.schedule_home_wednesday_top_ll, R.id.schedule_home_thursday_top_ll, R.id.schedule_home_friday_top_ll };
	/**
	 * Text colours per weekday, in the same order as HOME_DAYS, so one index picks both the column
	 * and its colour.
	 */
	private static final int[] DAY_COLOURS = { R.color.monday, R.color.tuesday, R.color.wednesday, R.color.thursday, R.color.friday };

	/** The timetable as the treasure tab opens it (its tips seen before), its first answer in. */
	private static ScheduleMainActivity openSchedule() throws Exception {
		// The cast throws ClassCastException if the first treasure entry opens any screen other
		// than the timetable main screen.
		return (ScheduleMainActivity) treasure(0);
	}

	/** Opens the wheels of Monday morning in the editor. */
	private static ScheduleEditWheelActivity mondayWheels(ScheduleEditActivity edit) throws Exception {
		// The up button sits inside the Monday row's layout, so it is looked up within that row,
		// because the other days' rows reuse the same child id.
		click(edit.findViewById(R.id.schedule_edit_monday_top_ll).findViewById(R.id.schedule_edit_item_up_bt));
		return (ScheduleEditWheelActivity) next(edit);
	}

	/** Turns the four wheels to these course indexes and confirms them into the editor. */
	private static void pick(ScheduleEditActivity edit, ScheduleEditWheelActivity wheels, int... picks) throws Exception {
		// Exactly four picks are read: fewer throw ArrayIndexOutOfBoundsException and extra ones
		// are ignored. For example, 1, 2, 0, 3 gives 数学 英语 语文 物理 in the first test.
		for (int i = 0; i < 4; i++)
			((WheelView) wheels.findViewById(WHEELS[i])).setCurrentItem(picks[i]);
		click(find(wheels, "确定"));
		// Hands the wheel screen's result back to the editor, which fills the row before it is
		// saved.
		result(edit, wheels);
	}

	private static ScheduleHomeActivity save(ScheduleEditActivity edit) throws Exception {
		click(find(edit, "保存"));
		// Settling lets the save request and its answer finish before the week view is taken as
		// the started screen.
		settle();
		return (ScheduleHomeActivity) next(edit);
	}

	/** Texts of a week-view row. */
	private static String row(Activity a, int rowId, int[] cells) {
		StringBuilder b = new StringBuilder();
		for (int id : cells)
			b.append(((TextView) a.findViewById(rowId).findViewById(id)).getText()).append(' ');
		// Each text is followed by a space and the end is trimmed, so four empty cells read as "",
		// which is what the Tuesday check expects.
		return b.toString().trim();
	}

	/** Registers and opens the first edit of the timetable. */
	private static ScheduleEditActivity firstEdit(String email, String nick) throws Exception {
		register(email, nick);
		ScheduleMainActivity main = openSchedule();
		// This is the image a first-time user taps; after a save, the same tap leads to the week
		// view instead, as the end of the first test checks.
		click(find(main, "schedule_main_create_iv"));
		return (ScheduleEditActivity) next(main);
	}

	/** Registers and saves Monday morning from the first edit; returns the week view. */
	private static ScheduleHomeActivity firstTimetable(String email, String nick, int... picks) throws Exception {
		ScheduleEditActivity edit = firstEdit(email, nick);
		pick(edit, mondayWheels(edit), picks);
		return save(edit);
	}

	@Test
	public void timetableIsFirstEditedThenOpensByWeek() throws Exception {
		ScheduleEditActivity edit = firstEdit("sched-first@t.example", "排课人");
		// Before any pick the editor's first Monday cell is blank, which shows that the first edit
		// starts from an empty timetable.
		assertEquals("", ((TextView) edit.findViewById(R.id.schedule_edit_item_up_tv1)).getText().toString());
		pick(edit, mondayWheels(edit), 1, 2, 0, 3);
		assertEquals("数学 英语 语文 物理", row(edit, R.id.schedule_edit_monday_top_ll, new int[] { R.id.schedule_edit_item_up_tv1,
				R.id.schedule_edit_item_up_tv2, R.id.schedule_edit_item_up_tv3, R.id.schedule_edit_item_up_tv4 }));
		ScheduleHomeActivity home = save(edit);
		assertEquals("数学 英语 语文 物理", row(home, R.id.schedule_home_monday_top_ll, HOME_UP));
		assertEquals("", row(home, R.id.schedule_home_tuesday_top_ll, HOME_UP));
		// The share line stays hidden for a timetable the user made; the scan test shows it filled
		// in for one received from another user.
		assertEquals(View.GONE, home.findViewById(R.id.schedule_home_tv_shareName).getVisibility());
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 and taking mod 7 maps Monday 2 to
		// 0, Friday 6 to 4, Saturday 7 to 5 and Sunday 1 to 6.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0
		if (today < 5) // today's column wears its day's colour
			assertEquals(home.getResources().getColor(DAY_COLOURS[today]),
					((TextView) home.findViewById(HOME_DAYS[today]).findViewById(R.id.schedule_home_item_up_tv1)).getCurrentTextColor());

		// the saved timetable now opens straight in the week view
		ScheduleMainActivity main = openSchedule();
		click(find(main, "schedule_main_create_iv"));
		home = (ScheduleHomeActivity) next(main);
		// The main screen finishes when it forwards to the week view, so back does not return to
		// it.
		assertTrue(main.isFinishing());
		assertEquals("数学 英语 语文 物理", row(home, R.id.schedule_home_monday_top_ll, HOME_UP));
	}

	@Test
	public void customCourseIsAddedFromTheWheels() throws Exception {
		ScheduleEditActivity edit = firstEdit("sched-custom@t.example", "自定义");
		ScheduleEditWheelActivity wheels = mondayWheels(edit);
		click(find(wheels, "添加课程"));
		ScheduleTextActivity text = (ScheduleTextActivity) next(wheels);
		click(find(text, "确定"));
		// An empty name is refused with a toast, and the text screen stays open.
		assertEquals("请填写自定义课程名称", toast());
		assertFalse(text.isFinishing());
		type(text, "schedule_et_change_et", "编程");
		// The counter's first number follows the typed length, here the two characters just typed.
		assertEquals("2/3", text(text, "schedule_et_change_tv_info"));
		click(find(text, "确定"));
		settle();
		// Hands the custom course back to the wheels, which must list it before the picks below.
		result(wheels, text);
		pick(edit, wheels, 10, 10, 0, 0); // the new course comes after the 10 given ones
		assertEquals("编程 编程 语文 语文", row(save(edit), R.id.schedule_home_monday_top_ll, HOME_UP));

		// at most 24 courses
		ArrayList<CourseBean> many = new ArrayList<CourseBean>();
		for (int i = 1; i <= 24; i++)
			many.add(new CourseBean(i, "课" + i));
		// Starting the wheels directly with 24 courses in the "source" extra reaches the limit
		// without adding them one by one.
		ScheduleEditWheelActivity full = start(ScheduleEditWheelActivity.class,
				new Intent().putParcelableArrayListExtra("source", many));
		// Clearing earlier starts means that a null below proves the tap itself opened nothing.
		shadowOf(full).clearNextStartedActivities();
		click(find(full, "添加课程"));
		assertEquals("课程不得超过24科", toast());
		assertNull(shadowOf(full).getNextStartedActivity());
	}

	/** The text of a QR code in a picture. */
	private static String decode(Bitmap b) throws Exception {
		// getPixels fills one ARGB int per pixel, row by row with a stride equal to the width,
		// which is the layout RGBLuminanceSource reads.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns luminance into black and white before decoding; decode throws
		// NotFoundException when it finds no code, which fails the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
	}

	/** A camera preview frame (NV21) showing a QR code of text. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// The code is drawn at the camera's preview size so that its modules map one to one onto
		// the frame the scanner decodes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
		// so a 640 by 480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, which leaves a grey-scale picture once the luminance plane is
		// written.
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		return nv21;
	}

	@Test
	public void sharedCodeIsScannedIntoAFriendsTimetable() throws Exception {
		// Picks 4 to 7 become 化学 生物 历史 地理, which the friend must see after scanning.
		ScheduleHomeActivity home = firstTimetable("sched-owner@t.example", "课表主人", 4, 5, 6, 7);
		String owner = uid();
		click(find(home, "设置"));
		ScheduleSetActivity set = (ScheduleSetActivity) next(home);
		click(find(set, "分享课程表"));
		GenerateQRCodeActivity qr = (GenerateQRCodeActivity) next(set);
		// The settings screen finishes itself when it opens the QR screen.
		assertTrue(set.isFinishing());
		String url = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.schedule_generate_qrcode_iv)).getDrawable()).getBitmap());
		assertTrue(url, url.endsWith("abaca_action=api_share_schedule&uid=" + owner));

		register("sched-friend@t.example", "同学");
		ScheduleMainActivity main = openSchedule();
		click(find(main, "schedule_main_ask_iv"));
		CaptureActivity scan = (CaptureActivity) next(main);
		Camera camera = Camera.open();
		scan.onPreviewFrame(frame(camera, "http://www.portal.example/"), camera);
		// A code holding any other URL is refused with a toast and closes the scanner, so the next
		// scan needs a fresh capture screen.
		assertEquals("不是课程表二维码", toast());
		assertTrue(scan.isFinishing());

		click(find(main, "schedule_main_ask_iv"));
		scan = (CaptureActivity) next(main);
		scan.onPreviewFrame(frame(camera, url), camera);
		settle();
		home = (ScheduleHomeActivity) next(scan);
		assertEquals("化学 生物 历史 地理", row(home, R.id.schedule_home_monday_top_ll, HOME_UP));
		assertEquals("由 课表主人 分享给我", ((TextView) home.findViewById(R.id.schedule_home_tv_shareName)).getText().toString());
		// it is mine now: the timetable opens in the week view
		main = openSchedule();
		click(find(main, "schedule_main_create_iv"));
		// The scanned timetable has become the friend's own, so the create tap now goes to the
		// week view.
		assertEquals("化学 生物 历史 地理", row(next(main), R.id.schedule_home_monday_top_ll, HOME_UP));
	}

	@Test
	public void setScreenEditsTheTimetableAndShowsHelp() throws Exception {
		ScheduleHomeActivity home = firstTimetable("sched-set@t.example", "改课表", 9, 9, 9, 9);
		click(find(home, "设置"));
		ScheduleSetActivity set = (ScheduleSetActivity) next(home);
		click(find(set, "编辑课程表"));
		ScheduleEditActivity edit = (ScheduleEditActivity) next(set);
		assertTrue(set.isFinishing());
		// Editing from settings opens the editor preloaded with the saved picks, index 9 being 体育.
		assertEquals("体育", ((TextView) edit.findViewById(R.id.schedule_edit_item_up_tv4)).getText().toString());
		pick(edit, mondayWheels(edit), 0, 0, 9, 9);
		assertEquals("语文 语文 体育 体育", row(save(edit), R.id.schedule_home_monday_top_ll, HOME_UP));

		click(find(home, "设置"));
		set = (ScheduleSetActivity) next(home);
		click(find(set, "帮助"));
		TreasureTipsActivity tips = (TreasureTipsActivity) next(set);
		((ViewPager) tips.findViewById(R.id.plugins_viewpager)).setCurrentItem(2);
		settle();
		shadowOf(tips).clearNextStartedActivities();
		click(find(tips, "update_tips_image"));
		assertTrue(tips.isFinishing()); // help only closes: nothing else opens
		assertNull(shadowOf(tips).getNextStartedActivity());
	}
}
