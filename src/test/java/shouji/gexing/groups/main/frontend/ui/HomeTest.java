/*
 * Tests the main screen after start-up: which tab fragment fills the container and the title it
 * sets, and how the action extra or a push payload picks the first tab. It also covers the profile
 * data loaded into settings, leaving by pressing back twice, and the forced-update dialog.
 * shownTab() reads whatever fragment currently sits in R.id.container and title() reads the shared
 * title text, so each tab check compares the two. home() and the other helpers come from the base
 * class.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import shouji.gexing.groups.main.frontend.ui.family.FamilyFragment;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsFragment;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasuresFragment;
import shouji.gexing.groups.main.frontend.ui.setting.SettingFragment;

/** The start beyond StartTest: home tabs, the "action" extra, profile load, back to leave, version expiry. */
public class HomeTest extends AppTestSupport {

	private static Fragment shownTab(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static String title(Activity a) {
		return text(a, "gp_update_tv_title");
	}

	@Test
	public void shortcutSplashOpensTheFamily() throws Exception {
		LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("jid", "1001"));
		// The splash waits before moving on, so the main looper is advanced three seconds; the
		// shortcut's jid then goes to the family home with fromShort set.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent next = started(loading);
		assertEquals(FamilyHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("jid"));
		assertTrue(next.getBooleanExtra("fromShort", false));
	}

	@Test
	public void eachTabOpensItsScreenAndTheTitleFollows() throws Exception {
		signOut();
		MainActivity a = home(null);
		assertTrue(shownTab(a) instanceof NewsFragment);
		assertEquals("消息", title(a));
		assertNotNull(find(a, "热门话题")); // the feed, from the server

		click(find(a, "家族"));
		settle();
		assertTrue(shownTab(a) instanceof FamilyFragment);
		assertEquals("家族", title(a));
		assertNotNull(find(a, "许愿墙"));

		click(find(a, "宝库"));
		settle();
		assertTrue(shownTab(a) instanceof TreasuresFragment);
		assertEquals("宝库", title(a));
		// The treasures screen is expected to hold buttons under view ids 1000 through 1004, which
		// are found by id rather than by text.
		for (int id = 1000; id <= 1004; id++)
			assertNotNull("button " + id, a.findViewById(id));

		click(find(a, "设置"));
		settle();
		assertTrue(shownTab(a) instanceof SettingFragment);
		assertEquals("设置", title(a));
		assertEquals("登录", text(a, "main_setting_tv_logout"));
	}

	@Test
	public void actionExtraPicksTheFirstTab() throws Exception {
		assertTrue(shownTab(home("toGroup")) instanceof FamilyFragment);
		assertTrue(shownTab(home("setting")) instanceof SettingFragment);
		assertTrue(shownTab(home("treasures")) instanceof TreasuresFragment);
		assertTrue(shownTab(home("news")) instanceof NewsFragment);
		// An unknown action falls back to the messages tab.
		assertTrue(shownTab(home("whatever")) instanceof NewsFragment);
		// a push opens it with isfn and the action inside the JSON "data"
		MainActivity pushed = start(MainActivity.class,
				new Intent().putExtra("isfn", true).putExtra("data", "{\"action\":\"setting\"}"));
		assertTrue(shownTab(pushed) instanceof SettingFragment);
		assertEquals("设置", title(pushed));
	}

	@Test
	public void profileLoadFillsTheSettingsAvatarAndBadge() throws Exception {
		String uid = register("home_profile@t.example", "首页用户");
		MainActivity a = home("setting");
		settle();
		SettingFragment s = (SettingFragment) shownTab(a);
		// After the profile load, the settings avatar holds a bitmap and the avatar URL is cached
		// under the uid in the avatar_url preferences, matching the activity's loaded info.
		assertTrue(s.tv_avatar.getBackground() instanceof BitmapDrawable);
		String url = a.getSharedPreferences("avatar_url", Context.MODE_PRIVATE).getString(uid, "");
		assertTrue(url, url.startsWith("http://"));
		assertEquals(url, a.mInfomation.getAvatar());
		assertEquals("首页用户", a.mInfomation.getNickname());
		assertEquals("退出登录", text(a, "main_setting_tv_logout"));
		// the unread system notice shows in the badge on the messages tab
		click(find(a, "消息"));
		settle();
		assertEquals("1", text(a, "main_fragement_news_item_tv_num").trim());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		MainActivity a = home(null);
		back(a);
		assertEquals("再按一次退出个性家族", toast());
		assertFalse(a.isFinishing());
		// Idling three seconds lets the first press expire, so the next press only toasts again
		// and the press after it, inside the window, leaves.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		back(a); // too late: only the toast again
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void expiredVersionShowsTheDialogAndSkipsTheUpdateCheck() throws Exception {
		final List<Integer> checks = new ArrayList<Integer>();
		// The listener records every update-check status, so the test can tell whether a check ran
		// at all.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int status, UpdateResponse info) {
				checks.add(status);
			}
		});
		MainActivity a = home(null);
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("[1]", checks.toString()); // 1: no newer version

		checks.clear();
		// Writing this version-code entry into the analytics config store makes the next main
		// screen treat the version as expired, so it shows the install-latest dialog and runs no
		// update check.
		a.getSharedPreferences(MobclickAgent.CONFIG_STORE, Context.MODE_PRIVATE).edit().putString("APPVersionCode_32", "1").commit();
		MainActivity expired = home(null);
		AlertDialog d = alert();
		assertEquals("请安装最新版本", shadowOf(d).getMessage().toString());
		assertTrue(checks.isEmpty());
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE)); // 取消 leaves the app
		settle();
		assertTrue(expired.isFinishing());
	}
}
