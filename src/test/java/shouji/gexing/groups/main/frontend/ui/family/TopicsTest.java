/*
 * Robolectric tests that drive the family topic screens the way a user would: creating a topic,
 * reading it with paging, reverse order, page skip and sharing, replying inline and on the reply
 * screen, refusals for non-members and banned members, admin floor deletion, sub-replies, and a
 * music attachment that depends on a flash package being installed. The login and register helpers
 * go through the real login and register screens. Topics are seeded with direct calls to the
 * server replacement, and the test then opens them from the family home as a user would. The row
 * helpers read the ListView inside each PullToRefreshListView and skip its header and footer
 * views. After each test, drain settles pending work so that late responses do not reach the next
 * test.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingRegistActivity;
import shouji.gexing.groups.main.frontend.ui.AppTestSupport;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicSkipActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicSubPageActivity;

/** Topics (family_news.md table C): create, read and page, reply, delete, sub-replies, skip, music. */
public class TopicsTest extends AppTestSupport {

	/** Lets late answers of a test reach its own screens, not the next test's. */
	@After
	public void drain() throws Exception {
		settle();
	}

	/**
	 * Fills in the login screen, started with the "sort" action extra, and treats the screen
	 * finishing after the tap as a successful login. The first settle lets the screen's start-up
	 * work run before the fields are typed.
	 */
	static void login(String email, String password) throws Exception {
		GeXingLoginActivity a = start(GeXingLoginActivity.class, new Intent().putExtra("action", "sort"));
		settle();
		type(a, "user_name_et", email);
		type(a, "user_password_et", password);
		tap(find(a, "user_login_rl"));
		assertTrue(a.isFinishing());
	}

	static void loginAdmin() throws Exception {
		login("admin@family.example", "admin123");
	}

	/** Registers (and so logs in) a new user through the register screen. */
	static void register() throws Exception {
		// nanoTime modulo one million gives a suffix from 0 to 999999, so repeat registrations in
		// one run are unlikely to reuse an email or nickname.
		long n = System.nanoTime() % 1000000;
		GeXingRegistActivity a = start(GeXingRegistActivity.class, null);
		type(a, "user_regist_mail", "u" + n + "@mail.example");
		type(a, "user_regist_password", "secret1");
		type(a, "user_regist_nickname", "路人" + n);
		tap(find(a, "完成"));
		assertTrue(a.isFinishing());
	}

	/** Set-up only: a call straight to the server replacement, as the logged-in user. */
	static JSONObject api(String query) throws Exception {
		// Adds the bbs module and the current uid to every query, so callers pass only the action
		// part. For example, api("abaca_action=x") sends
		// "abaca_module=bbs&uid=<uid>&abaca_action=x" to app.example.
		return api("app.example", "abaca_module=bbs&uid=" + uid() + "&" + query);
	}

	/** Set-up only: a topic with the given number of replies under it. */
	static void seedTopic(String jid, String title, int replies) throws Exception {
		// Title and content are URI-encoded because they contain Chinese text; the new topic's id
		// is read from data.pid of the publish response.
		String pid = api("abaca_action=api_publish_post&jid=" + jid + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(title + "的内容"))
				.getJSONObject("data").getString("pid");
		// The topic itself is floor 1, so reply numbering starts at 2 to match floor labels:
		// replies=2 posts "第2楼…" and "第3楼…", and replies=0 posts nothing.
		for (int i = 2; i <= replies + 1; i++)
			api("abaca_action=api_publish_reply&jid=" + jid + "&pid=" + pid + "&content=" + Uri.encode("第" + i + "楼的回复"));
	}

	/** Opens a topic from its family's home as a user would. */
	static TopicActivity topic(String jid, String title) throws Exception {
		FamilyHomeActivity home = family(jid);
		tap(find(home, title));
		// next(home) returns the activity started by the tap, and settle lets the topic finish
		// loading before rows are read.
		TopicActivity t = (TopicActivity) next(home);
		settle();
		return t;
	}

	static ListView list(Activity a, String id) {
		// The pull-to-refresh widget wraps a plain ListView; the other helpers need that inner
		// list for its adapter and its header and footer counts.
		return ((PullToRefreshListView) find(a, id)).getRefreshableView();
	}

	/** The floor label ("楼主", "2楼"...) of data row i of the topic screen. */
	static String floor(TopicActivity t, int i) {
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		// Adapter positions include header views, such as the title header that holds the reply
		// count, so data row i sits at i plus the header count; a null convertView makes the
		// adapter build a fresh row.
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(R.id.main_activity_family_topic_item_tv_host)).getText().toString();
	}

	static int floors(TopicActivity t) {
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		// Counts data rows only, so a one-post topic with no replies gives 1.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View popup(String text) {
		// The latest popup shown in the application is the "more" menu; it must still be showing
		// before an entry is looked up by its text.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return find(p.getContentView(), text);
	}

	/** Picks a picture from the gallery for the screen's upload menu (its first entry, "从相册选择"). */
	static void pickPicture(Activity a, View button) throws Exception {
		tap(button);
		// clickItem(0) picks the menu's first entry; answer then feeds the file back as the result
		// of the pick request, and the request's action must be ACTION_PICK.
		clickItem(0);
		File f = picture();
		assertEquals(Intent.ACTION_PICK, answer(a, new Intent().setData(Uri.fromFile(f))).getAction());
		assertTrue("uploaded file is deleted", !f.exists());
	}

	/** Back with the face panel open closes only the panel: the screen and what was typed stay. */
	private static void backClosesOnlyTheFacePanel(Activity a, String button, String panel) throws Exception {
		// Opens the face panel and checks that it exists before pressing back, so the later null
		// check proves that back removed it.
		tap(find(a, button));
		assertNotNull(find(a, panel));
		back(a);
		assertNull(find(a, panel));
		assertFalse(a.isFinishing());
	}

	@Test
	public void createTopicWithPictureAndPlace() throws Exception {
		loginAdmin();
		FamilyHomeActivity home = family("1704");
		tap(find(home, "main_activity_family_home_bt_write"));
		CreateTopicActivity c = (CreateTopicActivity) next(home);
		settle();
		// An empty title is rejected before anything is sent.
		tap(find(c, "发布"));
		assertEquals("标题不能为空", toast());
		type(c, "main_activity_family_create_topic_et_title", "春天来了");
		// Content of only spaces counts as empty.
		type(c, "main_activity_family_create_topic_et_content", "  ");
		tap(find(c, "发布"));
		assertEquals("内容不能为空", toast());
		type(c, "main_activity_family_create_topic_et_content", "一起去踏青吧");
		backClosesOnlyTheFacePanel(c, "main_activity_family_create_topic_bt_face", "main_activity_family_create_topic_ll_face");
		pickPicture(c, find(c, "main_activity_family_create_topic_iv_pic"));
		assertEquals(View.VISIBLE, find(c, "main_activity_family_create_topic_iv_pic_top").getVisibility());
		// located sets the device position; the place is shown with six decimals, so 31.2304
		// becomes "31.230400".
		located(31.2304, 121.4737);
		tap(find(c, "添加位置"));
		assertNotNull(find(c, "31.230400, 121.473700"));
		tap(find(c, "发布"));
		assertEquals("发布话题成功", toast());
		// Delivers the create screen's result to the home screen, which reloads its list so the
		// new title can be tapped.
		result(home, c);
		// the home list reloads with the new topic; its first floor keeps the picture and the place
		tap(find(home, "春天来了"));
		TopicActivity t = (TopicActivity) next(home);
		settle();
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		// The first data row is the topic itself: its content group holds the text as child 0 and
		// the uploaded picture as child 1.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("31.230400, 121.473700", ((TextView) row.findViewById(R.id.main_activity_family_topic_item_tv_address)).getText().toString());
		ViewGroup content = (ViewGroup) row.findViewById(R.id.main_activity_family_topic_item_ll_content);
		assertEquals("一起去踏青吧", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(1) instanceof android.widget.ImageView);
	}

	@Test
	public void readTopicPagedReversedAndSkipped() throws Exception {
		loginAdmin();
		// 31 replies plus the topic make 32 floors; the first page shows 30 of them, so there are
		// 2 pages.
		seedTopic("51", "三十二层楼", 31);
		TopicActivity t = topic("51", "三十二层楼");
		assertEquals("三十二层楼", ((TextView) find(t, "mian_activity_family_topic_tv_title")).getText().toString());
		assertEquals(30, floors(t));
		assertEquals("楼主", floor(t, 0));
		assertEquals("回帖数: 31", ((TextView) list(t, "main_activity_family_topic_lv_topic").findViewById(R.id.main_activity_family_topic_title_tv_count)).getText().toString());
		// reverse order from the "more" menu
		tap(find(t, "更多"));
		tap(popup("倒序查看"));
		assertEquals(30, floors(t));
		// In reverse order the newest floor, 32, comes first.
		assertEquals("32楼", floor(t, 0));
		// jump to the last page
		tap(find(t, "更多"));
		tap(popup("跳页"));
		TopicSkipActivity skip = (TopicSkipActivity) next(t);
		// The skip screen shows the current page and the page count, 1 of 2.
		assertNotNull(find(skip, "当前1/2页"));
		type(skip, "main_activity_family_skip_et_page", "2");
		tap(find(skip, "确定"));
		result(t, skip);
		// Page 2 in reverse order holds the two oldest floors, 2楼 and then 楼主.
		assertEquals(2, floors(t));
		assertEquals("2楼", floor(t, 0));
		assertEquals("楼主", floor(t, 1));
		// share the topic's link
		tap(find(t, "更多"));
		tap(popup("分享"));
		Intent chooser = started(t);
		// The started intent is a chooser; the ACTION_SEND intent is nested in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The regex accepts any numeric topic id in the link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("三十二层楼来源于:http://family\\.portal\\.example/guanzhuqiang/\\d+ 客户端下载: http://app\\.example"));
	}

	@Test
	public void skipScreenChecksThePageNumber() throws Exception {
		// Both page values are passed as strings; 3 is the highest page that is accepted.
		Intent i = new Intent().putExtra("curpage", "1").putExtra("pagenum", "3");
		TopicSkipActivity skip = start(TopicSkipActivity.class, i);
		tap(find(skip, "确定"));
		assertEquals("请输入你要跳的页码", toast());
		TextView page = (TextView) find(skip, "main_activity_family_skip_et_page");
		page.setText("4");
		tap(find(skip, "确定"));
		// 4 is above the page count of 3, so it is refused and the field is cleared.
		assertEquals("页码输入错误请重新输入", toast());
		assertEquals("", page.getText().toString());
		// the keyboard's send key checks the number too
		page.setText("4");
		// The keyboard's send action runs the same check: the field is cleared and the screen
		// stays open.
		page.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", page.getText().toString());
		assertFalse(skip.isFinishing());
		page.setText("3");
		tap(find(skip, "确定"));
		assertTrue(skip.isFinishing());
		// A valid page finishes the screen and returns the number as a string extra "num".
		assertEquals("3", shadowOf(skip).getResultIntent().getStringExtra("num"));
	}

	@Test
	public void replyInlineAndOnItsOwnScreen() throws Exception {
		loginAdmin();
		// With no replies the topic starts at one floor, so each successful reply adds one floor.
		seedTopic("1704", "回复我吧", 0);
		TopicActivity t = topic("1704", "回复我吧");
		tap(find(t, "发送"));
		assertEquals("回复内容不能为空", toast());
		type(t, "topic_etMsg", "顶一下");
		tap(find(t, "发送"));
		assertEquals("回复成功..", toast());
		// A successful inline reply clears the input and appends the new floor without leaving the
		// screen.
		assertEquals("", ((TextView) find(t, "topic_etMsg")).getText().toString());
		assertEquals(2, floors(t));
		assertEquals("2楼", floor(t, 1));
		// the reply screen
		tap(find(t, "回复"));
		TopicReplyActivity r = (TopicReplyActivity) next(t);
		tap(find(r, "发送"));
		assertEquals("回复内容不能为空", toast());
		type(r, "main_activity_family_topic_reply_et", "再顶");
		backClosesOnlyTheFacePanel(r, "main_activity_family_topic_reply_bt_face", "main_activity_family_topic_reply_ll_face");
		pickPicture(r, find(r, "main_activity_family_topic_reply_iv_pic"));
		tap(find(r, "发送"));
		assertEquals("回复成功..", toast());
		// The reply screen's result makes the topic screen add the third floor.
		result(t, r);
		assertEquals(3, floors(t));
		assertEquals("3楼", floor(t, 2));
	}

	@Test
	public void nonMembersAndBannedMembersCannotReply() throws Exception {
		// A freshly registered user belongs to no family, so the family's topic refuses the reply.
		register();
		TopicActivity t = topic("1001", "这一季你追哪部番?");
		type(t, "topic_etMsg", "我也来");
		tap(find(t, "发送"));
		assertEquals("非家族成员不能发帖", toast());
		// The refused reply adds no floor.
		assertEquals(1, floors(t));
		tap(find(t, "回复"));
		TopicReplyActivity r = (TopicReplyActivity) next(t);
		type(r, "main_activity_family_topic_reply_et", "我也来");
		tap(find(r, "发送"));
		assertEquals("非家族成员不能发帖", toast());
		// The reply screen stays open after the refusal.
		assertTrue(!r.isFinishing());
		// a member the family head banned gets a notice instead, inline and from "回复"
		login("jinyan@family.example", "jinyan123");
		t = topic("1003", "求推荐好玩的手游");
		type(t, "topic_etMsg", "我也来");
		tap(find(t, "发送"));
		assertEquals("你已被族长封禁，暂不能回复", shadowOf(dialog()).getMessage().toString());
		// Clearing the shown dialogs and the started activities makes the next dialog() and
		// getNextStartedActivity() reflect only the "回复" tap.
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap(find(t, "回复"));
		assertNotNull(dialog());
		// A banned member gets the notice instead of the reply screen.
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals(1, floors(t));
	}

	@Test
	public void adminDeletesAFloorButNotTheFirst() throws Exception {
		loginAdmin();
		seedTopic("51", "删楼测试", 2);
		TopicActivity t = topic("51", "删楼测试");
		// The same dialog object after the long press proves that no menu opened on the first
		// floor.
		AlertDialog before = dialog();
		hold(find(t, "楼主"));
		assertTrue("no menu on the first floor", dialog() == before);
		hold(find(t, "2楼"));
		// Entry 0 of the floor menu deletes; 3 floors drop to 2, and the later floor keeps its
		// number "3楼".
		clickItem(0);
		assertEquals("删除成功", toast());
		assertEquals(2, floors(t));
		assertEquals("3楼", floor(t, 1));
	}

	@Test
	public void subRepliesOfAFloor() throws Exception {
		loginAdmin();
		seedTopic("1704", "楼中楼", 1);
		TopicActivity t = topic("1704", "楼中楼");
		// Clicking list position 1 opens the sub-page for the floor titled "2楼".
		row(find(t, "main_activity_family_topic_lv_topic"), 1);
		TopicSubPageActivity s = (TopicSubPageActivity) next(t);
		settle();
		assertEquals("2楼", ((TextView) find(s, "main_activity_family_topic_subpage_tv_title")).getText().toString());
		tap(find(s, "发送"));
		assertEquals("回复内容不能为空", toast());
		TextView edit = (TextView) find(s, "main_activity_family_topic_subpage_edittext");
		edit.setText("沙发");
		backClosesOnlyTheFacePanel(s, "main_activity_family_topic_subpage_bt_face", "main_activity_family_topic_subpage_ll_face");
		tap(find(s, "发送"));
		assertEquals("回复成功..", toast());
		assertNotNull(find(s, "沙发"));
		// the row menu: reply to that person, then delete the sub-reply
		row(find(s, "main_activity_family_topic_subpage_lv"), 1);
		clickItem(0);
		// Menu entry 0 prefills the input with "回复" followed by the author's name.
		assertEquals("回复个性家族:", edit.getText().toString());
		row(find(s, "main_activity_family_topic_subpage_lv"), 1);
		// Menu entry 2 deletes the sub-reply.
		clickItem(2);
		assertEquals("删除成功", toast());
		assertNull(find(s, "沙发"));
		// Every dialog shown during the test, including loading dialogs, must be closed by the
		// end.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue("no loading dialog left", !d.isShowing());
	}

	@Test
	public void musicAttachmentNeedsThePlayerThenOpensItsPage() throws Exception {
		TopicActivity t = topic("1002", "开学第一天");
		tap(find(t, "同桌的你-老狼"));
		// With no flash package installed, tapping the song opens a prompt to download the player.
		assertNotNull(find(dialog().getWindow().getDecorView(), "检测你的设备中没有安装flash插件，是否立即下载安装?"));
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// Installing a package with the flash player's name lets a reopened topic start the music
		// screen instead of the prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		t = topic("1002", "开学第一天");
		tap(find(t, "同桌的你-老狼"));
		FamilyMusicActivity m = (FamilyMusicActivity) next(t);
		WebView web = (WebView) ((ViewGroup) find(m, "main_music_paly_ll")).getChildAt(0);
		// The music screen's first child is a WebView that loads music_black.php with the
		// URI-encoded song address as its id.
		assertEquals("http://app.example/music_black.php?id=" + Uri.encode("http://app.example/song/1002.mp3"), shadowOf(web).getLastLoadedUrl());
	}
}
