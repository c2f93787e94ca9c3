/*
 * Tests the treasure box and the wish wall. A six-character box password appears on whichever of
 * five screens the main screen picks at start; the key screen checks it, stores the questionnaire
 * URL and opens the questionnaire; a full questionnaire lets the box screen unlock; and
 * TreasureVersionCheck keeps that unlock only for the current version code. The update path checks
 * free storage, downloads while posting progress and completion notifications, and records the
 * file. The wish tests post wishes and turn the wall's pages through a fake microphone source.
 * After each test, quiet removes the audio source, stops the static recorder and drops the cached
 * TreasureVersionCheck, so neither recording nor unlock state reaches the next test.
 */
package shouji.gexing.groups.plugin.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.frontend.ui.AppTestSupport;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.FamilyInfoActivity;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.plugin.wishwall.AttentionActivity;
import shouji.gexing.groups.plugin.wishwall.RecordThread;
import shouji.gexing.groups.plugin.wishwall.WishEditActivity;
import shouji.gexing.groups.plugin.wishwall.WishingActivity;

/** The treasure box (password, questionnaire, unlock, update download) and the wish wall. */
public class TreasureWishTest extends AppTestSupport {

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
		if (RecordThread.record != null)
			RecordThread.record.stopRecord();
		TreasureVersionCheck.mVersionCheck = null;
	}

	/** The main screen's treasure tab, then one of its five ring buttons (ids 1000-1004). */
	static Activity ring(Activity main, int id) throws Exception {
		// Ring buttons are found by their numeric id as text, for example "1004".
		click(find(main, "gp_update_rb_treasures"));
		settle();
		click(find(main, "" + id));
		settle();
		return next(main);
	}

	@Test
	public void hiddenPasswordOpensQuestionnaireThenTheBox() throws Exception {
		String uid = register("box1@t.example", "寻宝人一号");
		// Each start of the main screen picks which of five screens shows the password; mine is my card.
		Activity main = null;
		String shown = "";
		// Up to 60 starts of the main screen; the loop stops once the user's card shows the
		// password prefix.
		for (int i = 0; i < 60 && !shown.startsWith("宝箱密码: "); i++) {
			main = start(MainActivity.class, null);
			settle();
			PersonalCardActivity card = start(PersonalCardActivity.class, new Intent().putExtra("uid", uid));
			settle();
			shown = text(card, "treasure_word");
		}
		String key = shown.substring("宝箱密码: ".length());
		// The password is the text after the prefix and must be six characters long.
		assertEquals(6, key.length());

		Activity keyScreen = ring(main, 1004);
		assertTrue(keyScreen instanceof KeyActivity);
		((TextView) find(keyScreen, "key_et")).setText(key);
		tap(keyScreen, "ok");
		Activity question = next(keyScreen);
		// The key screen stores the questionnaire URL under "treasure"/"questionurl"; the web
		// screen must load that same URL.
		String url = SpUtils.getFromLocal(keyScreen, "treasure", "questionurl", "");
		assertTrue(url, url.startsWith("http://z.portal.example/question.php"));
		tap(question, "to_questions");
		WebViewActivity web = (WebViewActivity) next(question);
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// The web page: its form posts eight answers, then its link leads to m.portal.example.
		questionnaire(url, uid, 8);
		// Calling the WebViewClient directly simulates the page's link to the box page, which the
		// app answers by starting the box screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.portal.example/fengyin.html");
		Activity box = next(web);
		settle();
		// The box stays locked until to_treasure is tapped with a full questionnaire.
		assertFalse(TreasureVersionCheck.init(box).checkLock());
		tap(box, "to_treasure");
		assertTrue(TreasureVersionCheck.init(box).checkLock());
		WebViewActivity opened = (WebViewActivity) next(box);
		assertEquals("http://m.portal.example/fengyin.html", shadowOf((WebView) opened.findViewById(R.id.webView)).getLastLoadedUrl());

		// Unlocked: the ring button now opens the box page directly.
		WebViewActivity again = (WebViewActivity) ring(main, 1004);
		assertEquals("http://m.portal.example/fengyin.html", shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "+h640dp") // tall enough that the member list is at its end, ready to pull up
	public void passwordShowsWhenPullingUpTheMembersOfAFamilyNotJoined() throws Exception {
		register("box5@t.example", "寻宝人五号");
		// When the pick is the family details, pulling up the member list of a family I have not joined shows it.
		String shown = "";
		for (int i = 0; i < 60 && shown.isEmpty(); i++) {
			start(MainActivity.class, null);
			settle();
			Activity info = start(FamilyInfoActivity.class, new Intent().putExtra("jid", "1003"));
			settle();
			tap(info, "家族成员");
			// The drag pulls the member list up, which shows the password when the pick is the
			// family details; shown() collects the visible views that are searched for it.
			drag(find(info, "main_activity_family_info_listview_member"), true, false);
			for (View v : shown(info.getWindow().getDecorView()))
				if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("宝箱密码: "))
					shown = ((TextView) v).getText().toString();
		}
		// The password shown equals the application's key field.
		assertEquals("宝箱密码: " + GeXingApplication.getInstance().key, shown);
	}

	static void questionnaire(String url, String uid, int count) throws Exception {
		// Builds uid plus answers q0 to q(count-1); count 2 gives "uid=7&q0=a&q1=a" for uid 7.
		StringBuilder form = new StringBuilder("uid=" + uid);
		for (int i = 0; i < count; i++)
			form.append("&q").append(i).append("=a");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(form.toString().getBytes("UTF-8"));
		o.close();
		// Only an HTTP 200 counts; eight answers unlock the box, while five are judged too low.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void wrongOrShortPasswordIsRefused() throws Exception {
		register("box2@t.example", "寻宝人二号");
		KeyActivity k = start(KeyActivity.class, null);
		((TextView) find(k, "key_et")).setText("abc");
		tap(k, "ok");
		// Length is checked first: "abc" has 3 characters.
		assertEquals("密码大于或者小于六位", toast());
		((TextView) find(k, "key_et")).setText("zzzzzz");
		tap(k, "ok");
		AlertDialog d = dialog();
		assertEquals("密码错误，请在找找!", shadowOf(d).getMessage().toString());
		// A six-character wrong password shows a dialog, starts nothing and stores no
		// questionnaire URL.
		assertNull(shadowOf(k).getNextStartedActivity());
		assertEquals("", SpUtils.getFromLocal(k, "treasure", "questionurl", ""));
	}

	@Test
	public void boxStaysShutWithoutAFullQuestionnaire() throws Exception {
		String uid = register("box3@t.example", "寻宝人三号");
		TreasureActivity box = start(TreasureActivity.class, null);
		settle();
		// Without any questionnaire, opening the box screen shows a toast.
		assertEquals("您还没有参与问卷调查", toast());
		questionnaire("http://z.portal.example/question.php?uid=" + uid, uid, 5);
		box = start(TreasureActivity.class, null);
		settle();
		tap(box, "to_treasure");
		// With only five answers, to_treasure shows a toast, closes the screen and leaves the box
		// locked.
		assertEquals("问卷完成度过低,请完善您的问卷调查", toast());
		assertTrue(box.isFinishing());
		assertFalse(TreasureVersionCheck.init(box).checkLock());
	}

	@Test
	public void unlockHoldsOnlyForThisVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TreasureVersionCheck.init(app).unLock(true);
		assertTrue(TreasureVersionCheck.init(app).checkLock());
		// Raising the installed versionCode and clearing the cached instance make init read the
		// new version, under which the earlier unlock no longer holds.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
		TreasureVersionCheck.mVersionCheck = null;
		assertFalse(TreasureVersionCheck.init(app).checkLock());
		register("box4@t.example", "寻宝人四号");
		Activity main = start(MainActivity.class, null);
		settle();
		// With the lock back, ring 1004 opens the key screen again.
		assertTrue(ring(main, 1004) instanceof KeyActivity);
	}

	@Test
	public void updateDownloadsWithProgressNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		KeyActivity k = start(KeyActivity.class, null);
		k.setUrl("http://app.example/android.jiazu.php");
		k.setVersion("33");
		k.setSize(64);
		k.updateVersion();
		// The storage is mounted, but no StatFs figures are registered for it yet, so the 64-size
		// download is refused for lack of space.
		assertEquals("您的手机内存不足。无法完成下载", toast());

		// After registering 1000 blocks for the external storage directory, the download starts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		k.updateVersion();
		NotificationManager nm = (NotificationManager) k.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("正在下载中...", shadowOf(nm).getNotification("gexing_group", 0).tickerText);
		// Polls up to 100 times with a 50 ms sleep (about 5 s) until newVersion/33 is true, idling
		// the main looper each time so posted notification updates run.
		for (int i = 0; i < 100 && !k.getSharedPreferences("newVersion", 0).getBoolean("33", false); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// On completion, notification 0 (progress) is removed and notification 1 (done) is posted.
		assertNull(shadowOf(nm).getNotification("gexing_group", 0));
		Notification done = shadowOf(nm).getNotification("gexing_group", 1);
		assertEquals("已下载完成", done.tickerText);
		File apk = new File(k.getSharedPreferences("newVersion", 0).getString("apkPath-33", ""));
		// The file is saved in external storage under the URL's last path segment.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "android.jiazu.php"), apk);
		assertTrue(apk.length() > 0);
		// Tapping the done notification installs the file as an APK.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** A blow: 11 loud reads (one whole window of the recorder's six, never two), then quiet. */
	static void blow(Activity wall, String before) throws Exception {
		// A one-element array lets the anonymous source decrement the count; each read fills the
		// buffer with 56 while the count lasts and with 0 after that.
		final int[] loud = { 11 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				Arrays.fill(b, off, off + size, (byte) (loud[0]-- > 0 ? 56 : 0));
				return size;
			}
		});
		// Polls up to 100 × 50 ms until the first title changes or a toast appears, so callers
		// reset toasts before blowing.
		for (int i = 0; i < 100 && text(wall, "wish_one_title").equals(before) && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(50);
			settle();
		}
	}

	static Set<String> titles(Activity wall) {
		Set<String> out = new HashSet<String>();
		// Empty slots give "", which collapse into one set entry.
		for (String n : new String[] { "one", "two", "three", "four" })
			out.add(text(wall, "wish_" + n + "_title"));
		return out;
	}

	@Test
	public void postedWishesShowOnTheWallAndABlowTurnsThePage() throws Exception {
		register("wish1@t.example", "许愿人一号");
		Activity main = start(MainActivity.class, null);
		settle();
		// Ring 1003 opens a tips screen whose image leads to the wish wall.
		Activity tips = ring(main, 1003);
		tap(tips, "update_tips_image");
		WishingActivity wall = (WishingActivity) next(tips);
		settle();
		Set<String> mine = new HashSet<String>();
		for (int i = 1; i <= 4; i++) {
			tap(wall, "wish_new");
			WishEditActivity edit = (WishEditActivity) next(wall);
			((TextView) find(edit, "wish_et_title")).setText("愿望" + i);
			((TextView) find(edit, "wish_et_content")).setText("第" + i + "个心愿");
			tap(edit, "wish_new");
			assertEquals("提交成功...", toast());
			// Each accepted wish closes the edit screen.
			assertTrue(edit.isFinishing());
			mine.add("愿望" + i);
		}
		wall.finish();
		// Stops the recorder started for the first wall before a fresh wall starts its own.
		RecordThread.record.stopRecord();
		wall = start(WishingActivity.class, null);
		settle();
		// Page 1 of the fresh wall shows the four posted wishes.
		assertEquals(mine, titles(wall));
		ShadowToast.reset();
		blow(wall, text(wall, "wish_one_title"));
		assertEquals("愿大家都开心", text(wall, "wish_one_title"));
		assertEquals("新年快乐,心想事成!", text(wall, "wish_one_content"));
		// Page 2 holds one wish and three empty slots.
		assertEquals(new HashSet<String>(Arrays.asList("愿大家都开心", "")), titles(wall));
		// past the last page the next blow starts again at page 1
		blow(wall, "愿大家都开心");
		// A blow on the last page shows a toast; the following blow returns to page 1.
		assertEquals("已经没有更多的愿望", toast());
		ShadowToast.reset();
		blow(wall, "愿大家都开心");
		assertEquals(mine, titles(wall));
	}

	@Test
	public void attentionWallShowsItsOwnWishes() throws Exception {
		AttentionActivity wall = start(AttentionActivity.class, null);
		settle();
		assertEquals("第一条关注", text(wall, "wish_one_title"));
		// The attention wall has a single page, so one blow reaches its end.
		blow(wall, "第一条关注");
		assertEquals("已经没有更多的愿望", toast());
	}

	@Test
	public void wishFormChecksItsFieldsAndShowsServerRefusal() throws Exception {
		// Signed out, so the server refuses the otherwise valid wish.
		signOut();
		WishEditActivity edit = start(WishEditActivity.class, null);
		tap(edit, "wish_new");
		assertEquals("愿望名称不能为空", toast());
		((TextView) find(edit, "wish_et_title")).setText("  愿望 ");
		tap(edit, "wish_new");
		// A title padded with spaces passes its check; empty content is rejected next.
		assertEquals("愿望内容不能为空", toast());
		// Not logged in: the server refuses and its message shows; the form stays open.
		((TextView) find(edit, "wish_et_content")).setText("内容");
		tap(edit, "wish_new");
		assertEquals("请先登录", toast());
		// The server's message is shown as a toast and the form stays open.
		assertFalse(edit.isFinishing());
	}
}
