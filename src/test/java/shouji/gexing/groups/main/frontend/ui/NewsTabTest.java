/*
 * Exercises the messages tab against the server: unread counts and badges, deleting threads, chat
 * with faces and pictures, drafts kept per partner, the conversation list, hot topics and
 * recommended families, followers, visitors and notices, the photo filter screen, and the
 * logged-out view. Accounts are keyed by nickname, because email maps a nickname to a fixed
 * address, so logIn(nick) reaches the account that signUp(nick) created. unique gives each test
 * fresh nicknames. The last signUp leaves that user logged in, which decides who speaks in chat.
 * The view helpers walk the shown view tree to find rows, bubbles and counts by text or id name.
 * PushBackgroundTest also uses these helpers.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ChatListActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.FamilyActiveActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.HotTopicActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ImageActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsSendActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NoticeActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.TJFamilyActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.VisitorActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/** The messages tab: the message centre, chat, and the screens its rows open. */
@Config(qualifiers = "h1600dp")
public class NewsTabTest extends AppTestSupport {

	/** A new account, logged in; returns its uid. */
	static String signUp(String nick) throws Exception {
		// The email comes from the nickname, and register returns the new uid and leaves the
		// account signed in.
		return register(email(nick), nick);
	}

	static void logIn(String nick) throws Exception {
		// The password matches the one the other tests sign in with after registering.
		GeXingSSOManager.getInstance().sso_login(email(nick), "secret1", null, true);
		settle();
	}

	static String email(String nick) {
		return "u" + Integer.toHexString(nick.hashCode()) + "@news.example";
	}

	static String unique(String prefix) {
		// The suffix is the nanosecond clock mod 10^8 in base 36. For example, 12345678 gives
		// "7clzi", so unique("甲") could be "甲7clzi". The suffix is at most six characters.
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** The chat with a user, opened as PersonalCardActivity opens it. */
	static ActivityController<NewsSendActivity> chatScreen(String tid, String nickname) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsSendActivity.class);
		// The controller is returned, not just the activity, so callers such as
		// draftIsKeptPerPartner can drive the later lifecycle steps themselves.
		ActivityController<NewsSendActivity> c = setup(Robolectric.buildActivity(NewsSendActivity.class,
				i.putExtra("tid", tid).putExtra("nickname", nickname)));
		settle();
		return c;
	}

	static NewsSendActivity chat(String tid, String nickname) throws Exception {
		return chatScreen(tid, nickname).get();
	}

	static void say(Activity chat, String text) throws Exception {
		((EditText) find(chat, "main_news_chat_etMsg")).append(text);
		click(find(chat, "发送"));
		settle();
	}

	/** The messages tab, with the start's tips screen dropped from the started queue. */
	static MainActivity messages() throws Exception {
		// The "toMsg" action opens the messages tab. Clearing the started queue means later next
		// or getNextStartedActivity calls see only screens that the test's own taps started.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("action", "toMsg"));
		settle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Taps the refresh button and lets the pull-to-refresh animation run. */
	static void refresh(Activity a) throws Exception {
		click(find(a, "刷新"));
		// One second on the main looper lets the refresh animation finish before the new data is
		// settled.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		settle();
	}

	/** The list row holding the shown text, or null. */
	static View rowOf(Activity a, String text) {
		return rowOf(find(a, text));
	}

	static View rowOf(View v) {
		// This climbs parents until the view's parent is an AbsListView, so the result is the row
		// itself. It returns null for a null view or for a view outside any list.
		while (v != null && !(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		return v;
	}

	static String text(View root, int id) {
		TextView t = (TextView) root.findViewById(id);
		// Hidden views read as "", so a hidden unread badge and an empty one compare the same.
		// Shown text is trimmed.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString().trim() : "";
	}

	/** The shown chat bubble whose text holds the given text, or null. */
	static TextView bubble(Activity chat, String text) {
		// Only shown views whose id name is main_news_chat_tv_msg count. The first one in tree
		// order whose text contains the given text wins.
		for (View v : shown(chat.getWindow().getDecorView()))
			if ("main_news_chat_tv_msg".equals(idName(v)) && ((TextView) v).getText().toString().contains(text))
				return (TextView) v;
		return null;
	}

	static int shownCount(Activity a, String id) {
		int n = 0;
		for (View v : shown(a.getWindow().getDecorView()))
			n += id.equals(idName(v)) ? 1 : 0;
		return n;
	}

	static View first(View root, Class<?> type) {
		for (View v : shown(root))
			if (type.isInstance(v))
				return v;
		return null;
	}

	static void longPress(View row) {
		// The row's parent must be an AdapterView, as rowOf guarantees. The long-click listener is
		// called directly, with the position passed as both position and id.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int p = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, p, p);
	}

	/** Picks an item of the last list dialog, e.g. 删除. */
	static void pick(int item) throws Exception {
		// clickOnItem picks by index in the latest alert dialog, so this must follow the action
		// that opened the list dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		settle();
	}

	@Test
	public void messageFromAnotherUserIsCountedUnreadUntilRead() throws Exception {
		// b signs up last and stays logged in, so the chat with a is b writing to a.
		String a = unique("甲"), b = unique("乙");
		String aUid = signUp(a);
		signUp(b);
		say(chat(aUid, a), "晚上好");
		logIn(a);
		MainActivity main = messages();
		View row = rowOf(main, b);
		assertEquals("晚上好", text(row, R.id.main_fragement_news_item_tv_desc));
		assertEquals("1", text(row, R.id.main_fragement_news_item_tv_num));
		// the badge sums the unread chat and the unread system notices
		int notices = Integer.parseInt(text(rowOf(main, "系统公告"), R.id.main_fragement_news_item_tv_num));
		assertEquals("" + (1 + notices), text(main.getWindow().getDecorView(), R.id.main_fragement_news_item_tv_num));

		click(row);
		Activity chat = next(main);
		settle();
		assertEquals(b, ((TextView) find(chat, "main_title_text")).getText().toString());
		assertNotNull(find(chat, "晚上好"));
		// Opening the chat marks it read. After a refresh, the row's count is blank and the badge
		// falls back to the notices alone.
		refresh(main);
		assertEquals("", text(rowOf(main, b), R.id.main_fragement_news_item_tv_num));
		assertEquals("" + notices, text(main.getWindow().getDecorView(), R.id.main_fragement_news_item_tv_num));
	}

	@Test
	public void deletedThreadLeavesTheFeed() throws Exception {
		String a = unique("甲"), b = unique("乙");
		String aUid = signUp(a);
		signUp(b);
		say(chat(aUid, a), "在吗");
		logIn(a);
		MainActivity main = messages();
		// Item 0 of the long-press menu deletes the thread. The row stays gone after a refresh
		// too.
		longPress(rowOf(main, b));
		pick(0);
		assertNull(find(main, b));
		refresh(main);
		assertNull(find(main, b));
		assertNotNull(find(main, "系统公告"));
	}

	@Test
	public void chatSendsFacesAndPicturesAndDeletesAMessage() throws Exception {
		String a = unique("甲");
		String aUid = signUp(a);
		signUp(unique("乙"));
		NewsSendActivity chat = chat(aUid, a);
		click(find(chat, "表情"));
		// The face panel gets 100 ms to appear before its grid is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		GridView faces = (GridView) first(find(chat, "main_news_chat_ll_face"), GridView.class);
		// Tapping the first face puts it into the box, so the sent "你好" bubble carries exactly one
		// ImageSpan.
		faces.getOnItemClickListener().onItemClick(faces, null, 0, 0);
		say(chat, "你好");
		TextView bubble = bubble(chat, "你好");
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);

		click(find(chat, "图片"));
		pick(0);
		// answer returns the picture file to the chat's started activity, which must have been an
		// ACTION_PICK request.
		assertEquals(Intent.ACTION_PICK, answer(chat, new Intent().setData(Uri.fromFile(picture()))).getAction());
		// One time label is shown per message: the text and the picture.
		assertEquals(2, shownCount(chat, "main_news_chat_tv_time"));
		assertNotNull(find(chat, "main_news_chat_iv_msg1"));

		// The text message is deleted. The reopened chat still lacks it and still shows the one
		// picture.
		longPress(rowOf(bubble(chat, "你好")));
		pick(0);
		assertNull(bubble(chat, "你好"));
		chat = chat(aUid, a);
		assertNull(bubble(chat, "你好"));
		assertEquals(1, shownCount(chat, "main_news_chat_iv_msg1"));
	}

	@Test
	public void draftIsKeptPerPartner() throws Exception {
		String a = unique("甲"), c = unique("丙");
		String aUid = signUp(a), cUid = signUp(c);
		signUp(unique("乙"));
		ActivityController<NewsSendActivity> chat = chatScreen(aUid, a);
		((EditText) find(chat.get(), "main_news_chat_etMsg")).setText("还没写完");
		click(find(chat.get(), "返回"));
		assertTrue(chat.get().isFinishing());
		// The rest of the lifecycle runs before the chat is reopened. The draft must come back for
		// the same partner and not appear for another one.
		chat.pause().stop().destroy();
		assertEquals("还没写完", text(chat(aUid, a).getWindow().getDecorView(), R.id.main_news_chat_etMsg));
		assertEquals("", text(chat(cUid, c).getWindow().getDecorView(), R.id.main_news_chat_etMsg));
	}

	@Test
	public void conversationListOpensTheChat() throws Exception {
		String a = unique("甲"), b = unique("乙");
		String aUid = signUp(a);
		String bUid = signUp(b);
		say(chat(aUid, a), "一起玩");
		logIn(a);
		ChatListActivity list = start(ChatListActivity.class, null);
		settle();
		View row = rowOf(list, b);
		assertEquals("一起玩", text(row, R.id.main_fragement_news_item_tv_desc));
		assertEquals("1", text(row, R.id.main_fragement_news_item_tv_num));
		click(row);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsSendActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bUid, open.getStringExtra("tid"));
		// The opened chat gets the partner's uid as tid and a dialogid containing that uid.
		assertTrue(open.getStringExtra("dialogid").contains(bUid));
	}

	@Test
	public void hotTopicsAndRecommendedFamiliesOpenWhatTheyShow() throws Exception {
		HotTopicActivity hot = start(HotTopicActivity.class, null);
		settle();
		click(find(hot, "main_fragement_news_hot_topic_lltop1"));
		Intent topic = shadowOf(hot).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertNotNull(topic.getStringExtra("pid"));

		TJFamilyActivity tj = start(TJFamilyActivity.class, null);
		settle();
		assertNotNull(find(tj, "动漫"));
		click(find(tj, "动漫控"));
		Intent family = shadowOf(tj).getNextStartedActivity();
		assertEquals(FamilyHomeActivity.class.getName(), family.getComponent().getClassName());
		assertEquals("1001", family.getStringExtra("jid"));
	}

	@Test
	public void followersVisitorsAndNoticesAreListedAndRead() throws Exception {
		String a = unique("甲"), b = unique("乙");
		String aUid = signUp(a);
		signUp(b);
		// b, still logged in, opens a's card and follows a. The visit and the follow both show on
		// a's messages tab.
		PersonalCardActivity card = start(PersonalCardActivity.class, new Intent().putExtra("uid", aUid));
		settle();
		click(find(card, "personal_card_attention"));
		settle();
		logIn(a);
		MainActivity main = messages();
		assertEquals("1", text(rowOf(main, "关注我的"), R.id.main_fragement_news_item_tv_num));
		assertEquals(b + " 看过你的名片", text(rowOf(main, "最近访客"), R.id.main_fragement_news_item_tv_desc));
		assertTrue(text(rowOf(main, "系统公告"), R.id.main_fragement_news_item_tv_num).length() > 0);

		click(rowOf(main, "关注我的"));
		VisitorActivity fans = (VisitorActivity) next(main);
		settle();
		assertEquals("关注我的", text(fans.getWindow().getDecorView(), R.id.main_title_text));
		row(find(fans, "main_news_visitor_listview"), 0);
		assertEquals(PersonalCardActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
		// the strip below the one fan opens nothing
		row(find(fans, "main_news_visitor_listview"), 1);
		assertNull(shadowOf(fans).getNextStartedActivity());
		click(rowOf(main, "最近访客"));
		Activity visitors = next(main);
		settle();
		assertNotNull(find(visitors, b));
		click(rowOf(main, "系统公告"));
		NoticeActivity notices = (NoticeActivity) next(main);
		settle();
		assertNotNull(find(notices, "来自【个性家族】"));
		refresh(main);
		// After each screen has been visited, one refresh clears all three counts.
		for (String title : new String[] { "关注我的", "最近访客", "系统公告" })
			assertEquals(title, "", text(rowOf(main, title), R.id.main_fragement_news_item_tv_num));
	}

	@Test
	public void familyActivityAndPhotoFilterScreensRun() throws Exception {
		signUp(unique("甲"));
		FamilyActiveActivity active = start(FamilyActiveActivity.class, null);
		settle();
		assertNotNull(find(active, "作者0"));

		// the filter preview draws with OpenGL ES 2.0, which the device must report
		ConfigurationInfo gl = new ConfigurationInfo();
		// The version packs the major number in the upper 16 bits and the minor in the lower, so
		// 0x20000 reads as 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) active.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ImageActivity image = start(ImageActivity.class, new Intent().setData(Uri.fromFile(picture())));
		GPUImageView view = (GPUImageView) find(image, "gpuimage");
		click(find(image, "怀旧"));
		assertTrue(view.getFilter() instanceof GPUImageSepiaFilter);
		click(find(image, "x3"));
		assertTrue(((RadioButton) find(image, "x3")).isChecked());
		click(find(image, "重置"));
		// Reset must give exactly the base filter class, not any subclass of it.
		assertEquals(GPUImageFilter.class, view.getFilter().getClass());

		// without a picture the gallery opens; cancelling it closes the screen
		image = start(ImageActivity.class, null);
		IntentForResult pick = shadowOf(image).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(image).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(image.isFinishing());
	}

	@Test
	public void loggedOutUserSeesOnlyPublicRowsAndIsAskedToLogIn() throws Exception {
		// Signed out, the tab shows the public notice row only, and its login button starts login
		// with action "news".
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		MainActivity main = messages();
		assertNotNull(find(main, "系统公告"));
		assertNull(find(main, "关注我的"));
		click(find(main, "登录"));
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(GeXingLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("news", login.getStringExtra("action"));

		// A logged-out chat hands over to login and finishes.
		NewsSendActivity chat = chat("4000000", "个性家族");
		assertEquals(GeXingLoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}
}
