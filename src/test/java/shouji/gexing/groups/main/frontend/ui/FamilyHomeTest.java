/*
 * Tests a family's home screen, its details and management screens and the family tab, mixing UI
 * steps with direct API calls. join() and post() change server state through call() and require
 * the success code E0000000, so the screen under test has something new to show. Tests switch
 * between a plain logged-in user and the ADMIN and BANNED accounts, and several reopen the home
 * with family(jid) after a change of account or membership before checking it.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.groups.main.frontend.ui.family.CreateTopicActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyInfoActivity;
import shouji.gexing.groups.main.frontend.ui.family.ManagerFamilyActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/** A family's home (topics, join, delete, new-topic gates), its details and management, the family tab's list. */
public class FamilyHomeTest extends FamilyTestSupport {

	/**
	 * Accounts expected on the server: ADMIN manages family 1002 in the delete and management
	 * tests, and BANNED is the member barred from posting in family 1003.
	 */
	static final String ADMIN = "zuzhang@family.example", BANNED = "jinyan@family.example";

	/**
	 * Joins through the API for the current uid(), not through the UI; any other code fails the
	 * test at once.
	 */
	static void join(String jid) throws Exception {
		assertEquals("E0000000", call("api.example", "user", "api_join_family", "jid", jid, "uid", uid()).getString("code"));
	}

	/**
	 * Publishes a topic as the current user and returns the pid from the response's data object,
	 * so a test can match it against the intent a row starts.
	 */
	static String post(String jid, String title) throws Exception {
		JSONObject r = call("app.example", "bbs", "api_publish_post", "jid", jid, "uid", uid(), "title", title, "content", "内容");
		assertEquals("E0000000", r.getString("code"));
		return r.getJSONObject("data").getString("pid");
	}

	@Test
	public void topicListShowsTopicsReloadsAndOpensOne() throws Exception {
		Activity home = family("1001");
		assertEquals("动漫控", text(home, "main_activity_family_home_tv_f_name"));
		assertNotNull(find(home, "加入"));
		login();
		join("1001");
		String pid = post("1001", "新番推荐" + System.nanoTime() % 1000);
		View list = find(home, "main_activity_family_home_lv_topic");
		// False is the pull-down reload, which must pick up the topic just posted; true below asks
		// for the next page and, past the last one, gets the no-more-data toast.
		pull(list, false);
		idle();
		// Row 1 must open TopicActivity carrying the pid returned by post().
		row(list, 1);
		IntentForResult topic = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(TopicActivity.class.getName(), topic.intent.getComponent().getClassName());
		assertEquals(pid, topic.intent.getStringExtra("pid"));
		pull(list, true);
		assertEquals("没有更多数据..", toast());
		// The row count is taken before a second post; after the OK result the home must reload
		// with exactly one more row, e.g. 10 rows become 11.
		int rows = ((PullToRefreshListView) list).getRefreshableView().getAdapter().getCount();
		String title = "新话题" + System.nanoTime() % 1000;
		post("1001", title);
		tap(home, "发帖");
		// The OK result is delivered by hand as if CreateTopicActivity had finished; the topic
		// itself was created by post() just before.
		shadowOf(home).receiveResult(new Intent(home, CreateTopicActivity.class), Activity.RESULT_OK, null);
		idle();
		assertEquals(rows + 1, ((PullToRefreshListView) list).getRefreshableView().getAdapter().getCount());
		// A jid the server does not know must make the error layout visible.
		Activity gone = family("404");
		assertEquals(View.VISIBLE, find(gone, "main_activity_family_home_ll_err").getVisibility());
	}

	@Test
	public void joinFromHomeShowsLevelAndIsRefusedTwice() throws Exception {
		login();
		// Two homes of 1002 are opened before joining; the stale one still offers the join button,
		// so its tap tests the server's already-a-member refusal.
		Activity home = family("1002"), stale = family("1002");
		tap(home, "加入");
		View level = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Joining shows a dialog with the new member's rank, the trainee level for a fresh member.
		assertEquals("见习族员", ((TextView) find(level, "main_family_dialog_tv_title")).getText().toString());
		click(find(level, "我知道了"));
		idle();
		assertNotNull(find(home, "发帖"));
		tap(stale, "加入");
		assertEquals("你已经是该家族成员了", toast());
	}

	@Test
	public void adminDeletesATopicMembersCannot() throws Exception {
		login();
		join("1002");
		String title = "待删话题" + System.nanoTime() % 1000;
		post("1002", title);
		Activity home = family("1002");
		// The dialog showing before the long press must still be the latest after it: a plain
		// member's long press opens nothing new.
		AlertDialog before = dialog();
		hold(find(home, title));
		assertSame(before, dialog());
		signOut();
		signIn(ADMIN, "zuzhang123");
		home = family("1002");
		assertNotNull(find(home, title));
		hold(find(home, title));
		// For the admin the long press opens a dialog whose item 0 deletes the topic, after which
		// its row is gone.
		clickItem(0);
		assertEquals("删除成功", toast());
		assertNull(find(home, title));
	}

	/**
	 * The gates are checked in order: no login leads to GeXingLoginActivity, the banned member
	 * gets a ban message, and only a joined member reaches CreateTopicActivity with the family's
	 * jid.
	 */
	@Test
	public void newTopicNeedsLoginAndMembershipAndNoBan() throws Exception {
		Activity home = family("1003");
		tap(home, "加入");
		assertEquals(GeXingLoginActivity.class.getName(), started(home).getComponent().getClassName());
		signIn(BANNED, "jinyan123");
		home = family("1003");
		tap(home, "发帖");
		assertEquals("你已被族长封禁，暂不能发帖", shadowOf(dialog()).getMessage().toString());
		signOut();
		login();
		join("1003");
		home = family("1003");
		tap(home, "发帖");
		Intent create = started(home);
		assertEquals(CreateTopicActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("1003", create.getStringExtra("jid"));
	}

	@Test
	public void detailsShowTheFamilyAndItsMembers() throws Exception {
		Activity info = open(family("1002"), "main_activity_family_home_rl_family");
		assertTrue(info instanceof FamilyInfoActivity);
		assertEquals("校园", text(info, "main_activity_family_info_tv_type"));
		assertEquals("学习", text(info, "main_activity_family_info_tv_label2"));
		assertEquals("创建者：个性家族", text(info, "main_activity_family_info_tv_create_name"));
		tap(info, "家族成员");
		assertTrue(text(info, "main_activity_family_info_item0_membernum").startsWith("全部"));
		// Tapping a member's name in the member list must open PersonalCardActivity.
		tap(info, "校园管理员");
		Intent card = started(info);
		assertEquals(PersonalCardActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void joinAndLeaveFromDetails() throws Exception {
		login();
		Activity info = start(FamilyInfoActivity.class, new Intent().putExtra("jid", "1003"));
		idle();
		tap(info, "更多");
		tap(info, "加入");
		assertEquals("确定加入 游戏玩家 家族?", shadowOf(dialog()).getMessage().toString());
		yes();
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "main_family_dialog_text_num"));
		tap(info, "更多");
		tap(info, "退出");
		yes();
		assertEquals("退出家族成功", toast());
		// After leaving, the details API must report status 0 for this user.
		assertEquals(0, call("m.portal.example", "card", "api_family_details", "familyid", "1003", "uid", uid()).getJSONObject("data").getInt("status"));
	}

	@Test
	public void shareAndDesktopShortcutOpenTheFamily() throws Exception {
		login();
		Activity info = start(FamilyInfoActivity.class, new Intent().putExtra("jid", "1002"));
		idle();
		tap(info, "更多");
		tap(info, "邀请好友");
		// The share step starts a chooser, so the send intent with the family's link is read from
		// its EXTRA_INTENT.
		Intent send = started(info).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://family.portal.example/xiaoyuan"));
		tap(info, "添加到桌面");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The shortcut is taken as the last broadcast sent, which must be the launcher's
		// install-shortcut action.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("校园生活", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Activity loading = start(LoadingActivity.class, (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		// The main looper is moved 3 s ahead so LoadingActivity's delayed start of the family home
		// has run before next() reads it.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Activity home = next(loading);
		idle();
		assertEquals("校园生活", text(home, "main_activity_family_home_tv_f_name"));
		tap(home, "返回");
		assertEquals("toGroup", started(home).getStringExtra("action"));
	}

	@Test
	public void adminChangesLogoAndLabels() throws Exception {
		signIn(ADMIN, "zuzhang123");
		Activity info = start(FamilyInfoActivity.class, new Intent().putExtra("jid", "1002"));
		idle();
		tap(info, "更多");
		Activity manager = open(info, "管理家族");
		assertTrue(manager instanceof ManagerFamilyActivity);
		tap(manager, "家族图标");
		shadowOf(dialog()).clickOnItem(0);
		// Item 0 of the icon dialog must start an ACTION_PICK request; answer() replies to it with
		// the URI of a new picture, and the upload is then reported by toast.
		assertEquals(Intent.ACTION_PICK, answer(manager, new Intent().setData(Uri.fromFile(picture()))).getAction());
		idle();
		assertEquals("修改家族头像成功", toast());
		Activity labels = open(manager, "家族标签");
		type(labels, "main_activity_family_edit_label_et3", "社团");
		tap(labels, "确定");
		result(manager, labels);
		assertEquals("修改家族资料成功", toast());
		JSONObject d = call("m.portal.example", "card", "api_family_details", "familyid", "1002", "uid", uid()).getJSONObject("data");
		assertTrue(d.getString("logo").contains("/upload/"));
		// The tag typed into the third label field must appear at index 2 of the family's tags in
		// the details API.
		assertEquals("社团", d.getJSONArray("tags").getJSONObject(2).getString("tags"));
	}

	@Test
	public void familyTabListsOwnFamiliesFirstAndJoinsFromBrowse() throws Exception {
		MainActivity main = home("toGroup");
		assertNotNull(find(main, "登录后查看你加入的家族"));
		tap(main, "main_activity_family_list_bt_login");
		assertEquals(GeXingLoginActivity.class.getName(), started(main).getComponent().getClassName());
		login();
		main = home("toGroup");
		assertNotNull(find(main, "你还没有加入任何家族哦"));
		ListView lv = (ListView) find(main, "main_activity_family_list_lv");
		// Rows are built from the adapter from position 4 on rather than found on screen, since
		// rows off screen have no view; the one holding the target family's name gets its add
		// button clicked.
		for (int p = 4; p < lv.getAdapter().getCount(); p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			if (find(row, "许愿墙") != null)
				click(find(row, "main_activity_family_look_list_item_layout_add"));
		}
		idle();
		assertEquals("确定加入 许愿墙 家族", shadowOf(dialog()).getMessage().toString());
		yes();
		// After joining, the tab's own-family list must show the joined family marked NEW, and its
		// row must open jid 1704.
		assertEquals("许愿墙", text(main, "main_activity_family_list_item_tv_name"));
		assertEquals("NEW", text(main, "main_activity_family_list_item_tv"));
		tap(main, "main_activity_family_list_item_tv_name");
		assertEquals("1704", started(main).getStringExtra("jid"));
	}
}
