/*
 * Checks the treasure tab and the settings screens by tapping views and inspecting what each tap
 * starts, shows or stores, often first signed out to hit the login gate and then registered. press
 * clears an activity's recorded starts, taps, settles and returns the intent that the tap started.
 * opened reduces that intent to a class name, and install adds a package to the shadow package
 * manager. Shared preferences are written directly to reach states such as seen tips, an unlocked
 * box or an older stored version without going through the screens.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasureTipsActivity;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasuresFragment;
import shouji.gexing.groups.main.frontend.ui.setting.AboutActivity;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumListActivity;
import shouji.gexing.groups.main.frontend.ui.setting.AppActivity;
import shouji.gexing.groups.main.frontend.ui.setting.FriendsActivity;
import shouji.gexing.groups.main.frontend.ui.setting.NotificationWebViewActivity;
import shouji.gexing.groups.main.frontend.ui.setting.TipsActivity;
import shouji.gexing.groups.main.frontend.ui.setting.UserActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalDataActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesMainActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleMainActivity;
import shouji.gexing.groups.plugin.treasure.KeyActivity;
import shouji.gexing.groups.plugin.treasure.TreasureActivity;
import shouji.gexing.groups.plugin.treasure.TreasureVersionCheck;
import shouji.gexing.groups.plugin.wishwall.WishingActivity;

/** The daily gift, the alternate tab host, the treasure tab and its tips, settings, tips, in-app web pages. */
public class TreasureTabSettingsTest extends AppTestSupport {

	/** Taps v and answers the activity the tap started (null if none). */
	private static Intent press(Activity a, View v) throws Exception {
		// Without clearing, an older start still queued could be returned and mistaken for this
		// tap's.
		shadowOf(a).clearNextStartedActivities();
		click(v);
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent press(Activity a, String key) throws Exception {
		View v = find(a, key);
		// The key is the failure message, so a failed test names the view that was not found.
		assertNotNull(key, v);
		return press(a, v);
	}

	private static String opened(Intent i) {
		// Null passes through, so a tap that started nothing fails an equality check instead of
		// throwing NullPointerException.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Registers the package with Robolectric's shadow package manager, so later lookups by
		// name see the given versionCode.
		shadowOf(GeXingApplication.getInstance().getPackageManager()).installPackage(pi);
	}

	@Test
	public void dailyGiftPopsUpOnceADay() throws Exception {
		register("gift@t.example", "领金币");
		MainActivity a = home(null); // the messages tab claims the gift after its feed loads
		// getLatestPopupWindow returns the last popup shown through the application, here the
		// gift.
		PopupWindow p = shadowOf(GeXingApplication.getInstance()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertEquals("金币 +10", ((TextView) p.getContentView().findViewById(R.id.gold_text)).getText().toString());
		// The popup hides itself after three seconds of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertFalse(p.isShowing());

		click(find(a, "家族"));
		click(find(a, "消息"));
		settle();
		// Coming back to the messages tab on the same day leaves the gift popup hidden.
		assertFalse(shadowOf(GeXingApplication.getInstance()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void alternateTabHostShowsTheTreasureBox() throws Exception {
		MonitoringUpdateActivity a = start(MonitoringUpdateActivity.class, null);
		settle();
		assertEquals("宝库", text(a, "gp_update_tv_title"));
		// 1004 is the mystery box button, the same id the treasure test taps.
		assertNotNull(a.findViewById(1004));
		click(find(a, "设置"));
		settle();
		assertEquals("设置", text(a, "gp_update_tv_title"));
		// Choosing settings changes the title but keeps TreasuresFragment in the container.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TreasuresFragment);
	}

	@Test
	public void treasureButtonsOpenTheMiniAppsBehindTheLoginGate() throws Exception {
		signOut();
		MainActivity a = home("treasures");
		// Signed out, the first treasure button opens the login screen instead of a mini-app.
		assertEquals(GeXingLoginActivity.class.getName(), opened(press(a, a.findViewById(1000))));

		register("treasure@t.example", "寻宝人");
		// Types 0 to 3 are marked as seen so that buttons 1000 to 1003 open their mini-apps rather
		// than the tips pager; the tips test shows type 1 going with button 1001.
		for (int type = 0; type < 4; type++)
			PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("treasure_id_" + type, true).commit();
		assertEquals(ScheduleMainActivity.class.getName(), opened(press(a, a.findViewById(1000))));
		assertEquals(ProfilesMainActivity.class.getName(), opened(press(a, a.findViewById(1001))));
		assertEquals(MateActivity.class.getName(), opened(press(a, a.findViewById(1002))));
		assertEquals(WishingActivity.class.getName(), opened(press(a, a.findViewById(1003))));
		// the mystery box: the key screen while locked, then the questionnaire, then the treasure page
		assertEquals(KeyActivity.class.getName(), opened(press(a, a.findViewById(1004))));
		// Unlocking through TreasureVersionCheck takes the box past the key screen.
		TreasureVersionCheck.init(a).unLock(true);
		// The questionnaire URL comes from the treasure preferences and is passed on as the "url"
		// extra.
		a.getSharedPreferences("treasure", Context.MODE_PRIVATE).edit().putString("questionurl", "http://m.portal.example/question.php").commit();
		Intent box = press(a, a.findViewById(1004));
		assertEquals(Action.question_url, box.getSerializableExtra("mode"));
		assertEquals("http://m.portal.example/question.php", box.getStringExtra("url"));
		// With completion32 at 8, the box skips the questionnaire and opens in treasure page mode.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("completion32", 8).commit();
		assertEquals(Action.treasure_url, press(a, a.findViewById(1004)).getSerializableExtra("mode"));
	}

	@Test
	public void tipsPagerShowsOnceBeforeAMiniApp() throws Exception {
		register("tips@t.example", "看提示");
		MainActivity a = home("treasures");
		Intent i = press(a, a.findViewById(1001));
		assertEquals(TreasureTipsActivity.class.getName(), opened(i));
		assertEquals(1, i.getIntExtra("type", -1));
		// launch builds the tips activity from the exact intent the tap started, so it sees type
		// 1.
		TreasureTipsActivity tips = (TreasureTipsActivity) launch(i).get();
		back(tips);
		assertFalse(tips.isFinishing()); // back is swallowed
		// Tapping the image opens the mini-app of the intent's type and finishes the pager.
		assertEquals(ProfilesMainActivity.class.getName(), opened(press(tips, "update_tips_image")));
		assertTrue(tips.isFinishing());
		// seen once: the mini-app opens directly
		assertEquals(ProfilesMainActivity.class.getName(), opened(press(a, a.findViewById(1001))));
	}

	@Test
	public void settingsRowsOpenTheirScreensBehindTheLoginGate() throws Exception {
		signOut();
		MainActivity a = home("setting");
		assertEquals(GeXingLoginActivity.class.getName(), opened(press(a, "我的名片")));
		assertEquals(GeXingLoginActivity.class.getName(), opened(press(a, "相册")));
		// Signed out, account management still opens, with action "toUser" in its intent.
		assertEquals("toUser", press(a, "帐号管理").getStringExtra("action"));

		String uid = register("rows@t.example", "设置用户");
		a = home("setting");
		assertEquals("退出登录", text(a, "main_setting_tv_logout"));
		Intent card = press(a, "我的名片");
		assertEquals(PersonalCardActivity.class.getName(), opened(card));
		// The card and album screens receive the signed-in uid, under "uid" and "id" respectively.
		assertEquals(uid, card.getStringExtra("uid"));
		assertEquals(PersonalDataActivity.class.getName(), opened(press(a, "个人资料")));
		Intent album = press(a, "相册");
		assertEquals(AlbumListActivity.class.getName(), opened(album));
		assertEquals(uid, album.getStringExtra("id"));
		assertEquals(FriendsActivity.class.getName(), opened(press(a, "关系圈")));
		assertEquals(UserActivity.class.getName(), opened(press(a, "帐号管理")));
		// 退出登录 logs out and the button turns back to 登录
		press(a, "退出登录");
		assertEquals("登录", text(a, "main_setting_tv_logout"));
		// Logging out clears the SSO manager's current user id.
		assertNull(GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
	}

	@Test
	public void animationToggleNeedsAMatchingAnimationPackage() throws Exception {
		MainActivity a = home("setting");
		press(a, "宝库动画");
		// With no animation package installed yet, the toggle only warns.
		assertEquals("您还没有下载动画,请先下载", shadowOf(alert()).getMessage().toString());
		alert().dismiss();
		// versionCode 31 is refused as a mismatch and the state stays off; 32, installed below, is
		// accepted.
		install("shouji.gexing.group.anim", 31);
		press(a, "宝库动画");
		assertEquals("当前动画版本与应用版本不匹配", shadowOf(alert()).getMessage().toString());
		alert().dismiss();
		assertEquals("[当前状态：关闭]", text(a, "main_setting_tv_treasure").trim());

		install("shouji.gexing.group.anim", 32);
		press(a, "宝库动画");
		// Each accepted tap flips both the label and the isAnimStart preference, so two taps
		// return to off.
		assertEquals("[当前状态：开启]", text(a, "main_setting_tv_treasure").trim());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isAnimStart", false));
		press(a, "宝库动画");
		assertEquals("[当前状态：关闭]", text(a, "main_setting_tv_treasure").trim());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isAnimStart", true));
	}

	@Test
	public void checkNewVersionClearCacheFeedbackAndFaq() throws Exception {
		MainActivity a = home("setting");
		press(a, "检查新版本");
		assertEquals("已经是最新版本", toast());
		assertEquals("[当前版本：3.2]", text(a, "main_setting_tv_newversion").trim());

		File cache = StorageUtils.getCacheDirectory(a);
		File pic = new File(cache, "12345"), mark = new File(cache, ".nomedia");
		// The non-short-circuit | runs createNewFile even when the file already exists;
		// createNewFile then returns false, and exists makes the assertion hold either way.
		assertTrue(pic.createNewFile() | pic.exists());
		assertTrue(mark.createNewFile() | mark.exists());
		press(a, "清除缓存");
		// The positive button of the confirm dialog carries out the clearing.
		press(a, alert().getButton(AlertDialog.BUTTON_POSITIVE)); // 确认
		assertFalse(pic.exists());
		// Clearing deletes cached pictures but keeps the .nomedia marker.
		assertTrue(mark.exists());

		press(a, "意见反馈");
		// Feedback opens as a dialog, found by its title inside the dialog's decor view, not as a
		// new screen.
		assertNotNull(find(alert().getWindow().getDecorView(), "意见反馈"));
		alert().dismiss();
		Intent faq = press(a, "常见问题");
		assertEquals(WebViewActivity.class.getName(), opened(faq));
		assertEquals(Action.gexing_faq, faq.getSerializableExtra("mode"));
	}

	@Test
	public void aboutShowsOnlineTextTipsAndShare() throws Exception {
		AboutActivity plain = start(AboutActivity.class, null);
		// With no online text stored, the about text is the packaged about_me string.
		assertEquals(plain.getString(R.string.about_me), text(plain, "about_me"));

		// The stored online text holds HTML; the next assertion shows the bold tags dropped once
		// it is rendered.
		plain.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("about_me", "<b>个性家族</b> 新版").commit();
		AboutActivity a = start(AboutActivity.class, null);
		assertEquals("个性家族 新版", text(a, "about_me"));
		Intent tips = press(a, "功能介绍");
		assertEquals(TipsActivity.class.getName(), opened(tips));
		assertEquals("fromAbout", tips.getStringExtra("fromA"));
		// The share tap starts a chooser, and the send intent is the chooser's EXTRA_INTENT.
		Intent share = press(a, "main_setting_about_tv_tj").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://mobile.family-app.example"));
	}

	@Test
	public void recommendedAppsMarkDownloadOpenOrUpdate() throws Exception {
		install("shouji.gexing.signature", 4); // older than the server's 5
		AppActivity a = start(AppActivity.class, null);
		settle();
		ListView list = (ListView) find(a, "app_lv");
		// Three rows come back, and their marks read start, update and download; the second row is
		// the package installed above at an older version.
		assertEquals(3, list.getAdapter().getCount());
		String marks = "";
		for (int i = 0; i < 3; i++)
			marks += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.downOrlaunch)).getText() + " ";
		assertEquals("启动 更新 下载 ", marks);

		// Clearing starts here lets each started() below read only the row just tapped.
		shadowOf(a).clearNextStartedActivities();
		row(list, 1); // the update downloads from the app's url
		Intent down = started(a);
		assertEquals(Intent.ACTION_VIEW, down.getAction());
		assertEquals("http://app.example/signature.apk", down.getDataString());
		row(list, 2); // a web app opens in the in-app browser
		Intent web = started(a);
		assertEquals(NotificationWebViewActivity.class.getName(), opened(web));
		assertEquals("http://www.portal.example/", web.getStringExtra("url"));
	}

	@Test
	public void tipsShowAfterANewVersionOnly() throws Exception {
		MainActivity first = home(null);
		// The first home start opens the tips screen.
		Intent tips = started(first);
		assertEquals(TipsActivity.class.getName(), opened(tips));
		// Running the tips screen means a second home start opens nothing.
		launch(tips);
		MainActivity again = home(null);
		assertNull(shadowOf(again).getNextStartedActivity());
		// Storing an older version_code, 31, makes the next start show the tips again.
		PreferenceManager.getDefaultSharedPreferences(again).edit().putInt("version_code", 31).commit();
		assertEquals(TipsActivity.class.getName(), opened(started(home(null))));
	}

	@Test
	public void webPagesOpenWithTheirUrlAndTitle() throws Exception {
		Action[] modes = { Action.gexing_server, Action.publish_licence, Action.gexing_faq, Action.treasure_url };
		for (Action m : modes) {
			WebViewActivity w = start(WebViewActivity.class, new Intent().putExtra("mode", m));
			// Each Action carries its title as key and its URL as value, and both are checked
			// against the page.
			assertEquals(m.getKey(), text(w, "main_title_text"));
			assertEquals(m.getValue(), shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		start(WebViewActivity.class, new Intent().putExtra("mode", Action.question_url));
		// question_url fails with this toast here, where this test stores no questionnaire URL.
		assertEquals("打开连接失败", toast());
		// a link to the treasure site opens the treasure screen and closes the page
		WebViewActivity w = start(WebViewActivity.class, new Intent().putExtra("mode", Action.treasure_url));
		WebView web = (WebView) w.findViewById(R.id.webView);
		// The page's WebViewClient is called directly, as a tapped link would call it, with a URL
		// on the treasure site.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.portal.example/box.html");
		assertEquals(TreasureActivity.class.getName(), opened(started(w)));
		assertTrue(w.isFinishing());
	}
}
