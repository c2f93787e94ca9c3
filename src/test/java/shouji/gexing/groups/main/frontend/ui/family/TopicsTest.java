package shouji.gexing.groups.main.frontend.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingRegistActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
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

	static void login(String email, String password) throws Exception {
		GeXingLoginActivity a = start(GeXingLoginActivity.class, new Intent().putExtra("action", "sort"));
		settle();
		((TextView) find(a, "user_name_et")).setText(email);
		((TextView) find(a, "user_password_et")).setText(password);
		tap(find(a, "user_login_rl"));
		assertTrue(a.isFinishing());
	}

	static void loginAdmin() throws Exception {
		login("admin@family.example", "admin123");
	}

	/** Registers (and so logs in) a new user through the register screen. */
	static void register() throws Exception {
		long n = System.nanoTime() % 1000000;
		GeXingRegistActivity a = start(GeXingRegistActivity.class, null);
		((TextView) find(a, "user_regist_mail")).setText("u" + n + "@mail.example");
		((TextView) find(a, "user_regist_password")).setText("secret1");
		((TextView) find(a, "user_regist_nickname")).setText("路人" + n);
		tap(find(a, "完成"));
		assertTrue(a.isFinishing());
	}

	/** Set-up only: a call straight to the server replacement, as the logged-in user. */
	static JSONObject api(String query) throws Exception {
		String uid = GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
		InputStream in = new URL("http://app.example/t/index.php?abaca_module=bbs&uid=" + uid + "&" + query).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	/** Set-up only: a topic with the given number of replies under it. */
	static void seedTopic(String jid, String title, int replies) throws Exception {
		String pid = api("abaca_action=api_publish_post&jid=" + jid + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(title + "的内容"))
				.getJSONObject("data").getString("pid");
		for (int i = 2; i <= replies + 1; i++)
			api("abaca_action=api_publish_reply&jid=" + jid + "&pid=" + pid + "&content=" + Uri.encode("第" + i + "楼的回复"));
	}

	static FamilyHomeActivity home(String jid) throws Exception {
		FamilyHomeActivity home = start(FamilyHomeActivity.class, new Intent().putExtra("jid", jid));
		settle();
		return home;
	}

	/** Opens a topic from its family's home as a user would. */
	static TopicActivity topic(String jid, String title) throws Exception {
		FamilyHomeActivity home = home(jid);
		tap(find(home, title));
		TopicActivity t = (TopicActivity) next(home);
		settle();
		return t;
	}

	/** Taps and lets the app and the server finish what the tap started. */
	static void tap(View v) throws Exception {
		click(v);
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static ListView list(Activity a, String id) {
		return ((PullToRefreshListView) find(a, id)).getRefreshableView();
	}

	/** The floor label ("楼主", "2楼"...) of data row i of the topic screen. */
	static String floor(TopicActivity t, int i) {
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(R.id.main_activity_family_topic_item_tv_host)).getText().toString();
	}

	static int floors(TopicActivity t) {
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Hands an activity's result to the one that started it, as the system does when it finishes. */
	static void returnTo(Activity parent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	static void clickItem(int which) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle();
	}

	static View popup(String text) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return find(p.getContentView(), text);
	}

	static void setLocation(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Picks a picture from the gallery for the screen's upload menu (its first entry, "从相册选择"). */
	static void pickPicture(Activity a, View button) throws Exception {
		tap(button);
		clickItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File f = File.createTempFile("pic", ".jpg");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", f);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		settle();
		assertTrue("uploaded file is deleted", !f.exists());
	}

	@Test
	public void createTopicWithPictureAndPlace() throws Exception {
		loginAdmin();
		FamilyHomeActivity home = home("1704");
		tap(find(home, "main_activity_family_home_bt_write"));
		CreateTopicActivity c = (CreateTopicActivity) next(home);
		settle();
		tap(find(c, "发布"));
		assertEquals("标题不能为空", toast());
		((TextView) find(c, "main_activity_family_create_topic_et_title")).setText("春天来了");
		((TextView) find(c, "main_activity_family_create_topic_et_content")).setText("  ");
		tap(find(c, "发布"));
		assertEquals("内容不能为空", toast());
		((TextView) find(c, "main_activity_family_create_topic_et_content")).setText("一起去踏青吧");
		pickPicture(c, find(c, "main_activity_family_create_topic_iv_pic"));
		assertEquals(View.VISIBLE, find(c, "main_activity_family_create_topic_iv_pic_top").getVisibility());
		setLocation(31.2304, 121.4737);
		tap(find(c, "添加位置"));
		assertNotNull(find(c, "31.230400, 121.473700"));
		tap(find(c, "发布"));
		assertEquals("发布话题成功", toast());
		returnTo(home, c);
		// the home list reloads with the new topic; its first floor keeps the picture and the place
		tap(find(home, "春天来了"));
		TopicActivity t = (TopicActivity) next(home);
		settle();
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("31.230400, 121.473700", ((TextView) row.findViewById(R.id.main_activity_family_topic_item_tv_address)).getText().toString());
		ViewGroup content = (ViewGroup) row.findViewById(R.id.main_activity_family_topic_item_ll_content);
		assertEquals("一起去踏青吧", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(1) instanceof android.widget.ImageView);
	}

	@Test
	public void readTopicPagedReversedAndSkipped() throws Exception {
		loginAdmin();
		seedTopic("51", "三十二层楼", 31);
		TopicActivity t = topic("51", "三十二层楼");
		assertEquals("三十二层楼", ((TextView) find(t, "mian_activity_family_topic_tv_title")).getText().toString());
		assertEquals(30, floors(t));
		assertEquals("楼主", floor(t, 0));
		// reverse order from the "more" menu
		tap(find(t, "更多"));
		tap(popup("倒序查看"));
		assertEquals(30, floors(t));
		assertEquals("32楼", floor(t, 0));
		// jump to the last page
		tap(find(t, "更多"));
		tap(popup("跳页"));
		TopicSkipActivity skip = (TopicSkipActivity) next(t);
		assertNotNull(find(skip, "当前1/2页"));
		((TextView) find(skip, "main_activity_family_skip_et_page")).setText("2");
		tap(find(skip, "确定"));
		returnTo(t, skip);
		assertEquals(2, floors(t));
		assertEquals("2楼", floor(t, 0));
		assertEquals("楼主", floor(t, 1));
		// share the topic's link
		tap(find(t, "更多"));
		tap(popup("分享"));
		Intent chooser = shadowOf(t).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("三十二层楼来源于:http://family\\.portal\\.example/guanzhuqiang/\\d+ 客户端下载: http://app\\.example"));
	}

	@Test
	public void skipScreenChecksThePageNumber() throws Exception {
		Intent i = new Intent().putExtra("curpage", "1").putExtra("pagenum", "3");
		TopicSkipActivity skip = start(TopicSkipActivity.class, i);
		tap(find(skip, "确定"));
		assertEquals("请输入你要跳的页码", toast());
		TextView page = (TextView) find(skip, "main_activity_family_skip_et_page");
		page.setText("4");
		tap(find(skip, "确定"));
		assertEquals("页码输入错误请重新输入", toast());
		assertEquals("", page.getText().toString());
		page.setText("3");
		tap(find(skip, "确定"));
		assertTrue(skip.isFinishing());
		assertEquals("3", shadowOf(skip).getResultIntent().getStringExtra("num"));
	}

	@Test
	public void replyInlineAndOnItsOwnScreen() throws Exception {
		loginAdmin();
		seedTopic("1704", "回复我吧", 0);
		TopicActivity t = topic("1704", "回复我吧");
		tap(find(t, "发送"));
		assertEquals("回复内容不能为空", toast());
		((TextView) find(t, "topic_etMsg")).setText("顶一下");
		tap(find(t, "发送"));
		assertEquals("回复成功..", toast());
		assertEquals("", ((TextView) find(t, "topic_etMsg")).getText().toString());
		assertEquals(2, floors(t));
		assertEquals("2楼", floor(t, 1));
		// the reply screen
		tap(find(t, "回复"));
		TopicReplyActivity r = (TopicReplyActivity) next(t);
		tap(find(r, "发送"));
		assertEquals("回复内容不能为空", toast());
		((TextView) find(r, "main_activity_family_topic_reply_et")).setText("再顶");
		pickPicture(r, find(r, "main_activity_family_topic_reply_iv_pic"));
		tap(find(r, "发送"));
		assertEquals("回复成功..", toast());
		returnTo(t, r);
		assertEquals(3, floors(t));
		assertEquals("3楼", floor(t, 2));
	}

	@Test
	public void nonMembersAndBannedMembersCannotReply() throws Exception {
		register();
		TopicActivity t = topic("1001", "这一季你追哪部番?");
		((TextView) find(t, "topic_etMsg")).setText("我也来");
		tap(find(t, "发送"));
		assertEquals("非家族成员不能发帖", toast());
		assertEquals(1, floors(t));
		tap(find(t, "回复"));
		TopicReplyActivity r = (TopicReplyActivity) next(t);
		((TextView) find(r, "main_activity_family_topic_reply_et")).setText("我也来");
		tap(find(r, "发送"));
		assertEquals("非家族成员不能发帖", toast());
		assertTrue(!r.isFinishing());
		// a member the family head banned gets a notice instead, inline and from "回复"
		login("jinyan@family.example", "jinyan123");
		t = topic("1003", "求推荐好玩的手游");
		((TextView) find(t, "topic_etMsg")).setText("我也来");
		tap(find(t, "发送"));
		assertEquals("你已被族长封禁，暂不能回复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap(find(t, "回复"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals(1, floors(t));
	}

	@Test
	public void adminDeletesAFloorButNotTheFirst() throws Exception {
		loginAdmin();
		seedTopic("51", "删楼测试", 2);
		TopicActivity t = topic("51", "删楼测试");
		ListView lv = list(t, "main_activity_family_topic_lv_topic");
		AdapterView.OnItemLongClickListener longClick = lv.getOnItemLongClickListener();
		int header = lv.getHeaderViewsCount();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longClick.onItemLongClick(lv, null, header, header);
		assertTrue("no menu on the first floor", ShadowAlertDialog.getLatestAlertDialog() == before);
		longClick.onItemLongClick(lv, null, header + 1, header + 1);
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
		row(find(t, "main_activity_family_topic_lv_topic"), 1);
		TopicSubPageActivity s = (TopicSubPageActivity) next(t);
		settle();
		assertEquals("2楼", ((TextView) find(s, "main_activity_family_topic_subpage_tv_title")).getText().toString());
		tap(find(s, "发送"));
		assertEquals("回复内容不能为空", toast());
		TextView edit = (TextView) find(s, "main_activity_family_topic_subpage_edittext");
		edit.setText("沙发");
		tap(find(s, "发送"));
		assertEquals("回复成功..", toast());
		assertNotNull(find(s, "沙发"));
		// the row menu: reply to that person, then delete the sub-reply
		row(find(s, "main_activity_family_topic_subpage_lv"), 1);
		clickItem(0);
		assertEquals("回复个性家族:", edit.getText().toString());
		row(find(s, "main_activity_family_topic_subpage_lv"), 1);
		clickItem(2);
		assertEquals("删除成功", toast());
		assertNull(find(s, "沙发"));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue("no loading dialog left", !d.isShowing());
	}

	@Test
	public void musicAttachmentNeedsThePlayerThenOpensItsPage() throws Exception {
		TopicActivity t = topic("1002", "开学第一天");
		tap(find(t, "同桌的你-老狼"));
		assertNotNull(find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "检测你的设备中没有安装flash插件，是否立即下载安装?"));
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		t = topic("1002", "开学第一天");
		tap(find(t, "同桌的你-老狼"));
		FamilyMusicActivity m = (FamilyMusicActivity) next(t);
		WebView web = (WebView) ((ViewGroup) find(m, "main_music_paly_ll")).getChildAt(0);
		assertEquals("http://app.example/music_black.php?id=" + Uri.encode("http://app.example/song/1002.mp3"), shadowOf(web).getLastLoadedUrl());
	}
}
