/*
 * Drives the relationship circle, user search, user card and profile screens against the live
 * servers, and checks both what each screen shows and what the server then stores. Each test signs
 * in with login() and builds other users or follow links on the server with user() and follow().
 * It then opens a screen and reads the server's view back through profile() or api(). rows()
 * counts list data rows and card() opens a user card. Most actions are followed by settle() before
 * the next assertion, because the screens fill themselves from asynchronous replies.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.address.ProvinceItem;
import shouji.gexing.framework.utils.address.GetAddress;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsSendActivity;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumListActivity;
import shouji.gexing.groups.main.frontend.ui.setting.FindFriendEditActivity;
import shouji.gexing.groups.main.frontend.ui.setting.FindFriendListActivity;
import shouji.gexing.groups.main.frontend.ui.setting.FriendsActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalDataActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalEditActivity;
import shouji.gexing.groups.main.frontend.ui.user.SelectCardBackgroundActivity;
import shouji.gexing.groups.main.frontend.ui.user.WheelShowActivity;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;

/** Relationship circle, finding users, the user card and the profile. */
public class FriendsCardTest extends AppTestSupport {

	/** Another user, signed up straight on the server; returns its uid. */
	static String user(String nick) throws Exception {
		// The nanosecond clock makes the email unique per call, and its last six digits suffix the
		// nickname so repeated runs do not collide on nicknames either; for example, n =
		// 123456789012 gives the nickname nick + "789012".
		long n = System.nanoTime();
		// The nickname goes through Uri.encode because it is joined into a raw query string and
		// callers pass Chinese text.
		return api("sso.portal.example", "action=regForMobile&password=123456&email=f" + n + "@friends.example&nickname="
				+ Uri.encode(nick + n % 1000000)).getString("uid");
	}

	/**
	 * Makes from a follower of to on the server with no screen involved; the tests use it both to
	 * build fans and to change state behind a card that is already open.
	 */
	static void follow(String from, String to) throws Exception {
		api("app.example", "abaca_module=friend&abaca_action=api_attention_friend&uid=" + from + "&id=" + to);
	}

	/**
	 * Reads a user's stored profile fields from the reply's data object, so a test can confirm
	 * that an edit reached the server and not only the screen.
	 */
	static JSONObject profile(String uid) throws Exception {
		return api("mobile.example", "abaca_module=user&abaca_action=api_user_list&uid=" + uid).getJSONObject("data");
	}

	/** Data rows of a pull-to-refresh list (its loading header and footer not counted). */
	static int rows(Activity a) {
		// The list's adapter is wrapped in a HeaderViewListAdapter for the loading header and
		// footer, so the count comes from the wrapped adapter; a list that was never filled has no
		// adapter and counts as 0.
		ListView lv = ((PullToRefreshListView) find(a, "friend_lv")).getRefreshableView();
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static PersonalCardActivity card(String uid) throws Exception {
		// Settling before returning means the card's profile load has been applied before the
		// caller asserts anything.
		PersonalCardActivity a = start(PersonalCardActivity.class, new Intent().putExtra("uid", uid));
		settle();
		return a;
	}

	@Test
	public void circleCountsTabsPagingAndRefresh() throws Exception {
		String me = login();
		String first = null;
		for (int i = 0; i < 16; i++) {
			String fan = user("粉丝");
			follow(fan, me);
			if (i < 2)
				follow(me, fan);
			// Keeps only the first fan's uid; at the end, row 1 of the mutual list is expected to
			// open this fan's card.
			first = first == null ? fan : first;
		}
		FriendsActivity circle = start(FriendsActivity.class, new Intent().putExtra("id", me));
		settle();
		assertEquals("2", text(circle, "friend_attention"));
		assertEquals("16", text(circle, "friend_fans"));
		assertEquals("2", text(circle, "friend_mutual_fans"));
		// The circle opens on the following list, which holds the two followed-back fans.
		assertEquals(2, rows(circle));
		click(find(circle, "粉丝"));
		settle();
		// The fans tab loads a first page of 15 of the 16 fans; one pull-up brings in the last
		// fan, and a second pull-up finds nothing more and only toasts.
		assertEquals(15, rows(circle));
		circle.mListener.onPullUpToRefresh((PullToRefreshListView) find(circle, "friend_lv"));
		settle();
		assertEquals(16, rows(circle));
		circle.mListener.onPullUpToRefresh((PullToRefreshListView) find(circle, "friend_lv"));
		settle();
		assertEquals("已经没有更多数据...", toast());
		// Pulling down reloads from the first page, so the count falls back to 15 instead of
		// keeping the 16 already shown.
		circle.mListener.onPullDownToRefresh((PullToRefreshListView) find(circle, "friend_lv"));
		settle();
		assertEquals(15, rows(circle));
		click(find(circle, "互粉"));
		settle();
		assertEquals(2, rows(circle));
		row(find(circle, "friend_lv"), 1);
		Intent open = started(circle);
		assertEquals(PersonalCardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getStringExtra("uid"));
	}

	@Test
	public void circleToastsForNoFollowsAndAMissingUser() throws Exception {
		String me = login();
		start(FriendsActivity.class, new Intent().putExtra("id", me));
		settle();
		// With no follows the following list is empty and the screen says so in a toast.
		assertEquals("您还没有关注过任何人哦", toast());
		// Without an id extra there is nothing to load, which gives the general load-failure
		// toast.
		start(FriendsActivity.class, null);
		settle();
		assertEquals("获取数据失败，请稍后重试", toast());
	}

	@Test
	public void findUsersByNicknameThenFilterBySexAgeAndProvince() throws Exception {
		// A clock-based tag makes this run's two users the only nickname matches, so the search
		// below returns exactly 2.
		String tag = "寻" + System.nanoTime() % 100000;
		String boy = user(tag + "男"), girl = user(tag + "女");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The boy becomes male with a birthday on January 1 fifteen years back, so the age
		// filter's first choice matches nobody after the sex filter.
		api("mobile.example", "abaca_module=user&abaca_action=api_update_data&uid=" + boy + "&gender=1&birth=" + (year - 15) + "0101");
		// The girl gets a province and a city but no birthday; the region filter later finds only
		// her.
		api("mobile.example", "abaca_module=user&abaca_action=api_update_data&uid=" + girl + "&gender=0&province=" + Uri.encode("广东省")
				+ "&city=" + Uri.encode("广州市") + "&area=");
		FriendsActivity circle = start(FriendsActivity.class, new Intent().putExtra("id", login()));
		click(find(circle, "找朋友"));
		FindFriendEditActivity find = (FindFriendEditActivity) next(circle);
		// An empty box is refused with a toast before any search is made.
		click(find(find, "搜索"));
		assertEquals("请输入用户昵称", toast());
		type(find, "find_edit", tag);
		click(find(find, "搜索"));
		settle();
		assertEquals(2, rows(find));
		click(find(find, "性别"));
		clickItem(1); // 男
		assertEquals(1, rows(find));
		row(find(find, "friend_lv"), 0);
		assertEquals(boy, started(find).getStringExtra("uid"));
		click(find(find, "年龄"));
		clickItem(1); // 12
		// The empty-result view is found by its text; it appears when the age filter leaves nobody
		// and is gone once the region filter finds the girl.
		assertNotNull(find(find, "没有找到相关用户"));
		click(find(find, "地区"));
		clickItem(3); // 广东省, after 不限
		assertNull(find(find, "没有找到相关用户"));
		assertEquals(1, rows(find));
		row(find(find, "friend_lv"), 0);
		assertEquals(girl, started(find).getStringExtra("uid"));
	}

	@Test
	public void listVariantSearchesAtOnceAndToastsAnEmptyResult() throws Exception {
		login();
		// This variant lists users at once without a typed nickname, so rows are expected before
		// any input.
		FindFriendListActivity list = start(FindFriendListActivity.class, null);
		settle();
		assertTrue(rows(list) > 0);
		click(find(list, "年龄"));
		clickItem(1); // 12: nobody
		// The empty-result toast has nothing between its words where a nickname would go, because
		// no nickname was typed.
		assertEquals("对不起没有找到任何昵称为的用户", toast());
	}

	@Test
	public void anothersCardShowsTheirFamiliesAndOwnCardItsPhotos() throws Exception {
		String me = login();
		// Nine photos are uploaded so that the own card has a photo grid; the checks below expect
		// two grid rows with four entries in the second.
		for (int i = 0; i < 9; i++)
			photo(me);
		// The account with this nickname is found by a server search and its uid is taken from the
		// first hit; its card is expected to list five families.
		String admin = api("search.example", "abaca_module=user&abaca_action=api_search_user&nickname=" + Uri.encode("个性家族"))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("uid");
		PersonalCardActivity theirs = card(admin);
		assertEquals("个性家族", text(theirs, "personal_card_name"));
		assertEquals("TA的家族", text(theirs, "is_my_group"));
		assertEquals("私聊", text(theirs, "main_btn_edit"));
		assertNotNull(find(theirs, "添加关注"));
		ViewGroup families = (ViewGroup) find(theirs, "personal_card_listview");
		// Clicking the first family row opens the family home with that family's jid.
		assertEquals(5, families.getChildCount());
		click(families.getChildAt(0));
		Intent home = started(theirs);
		assertEquals(FamilyHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1704", home.getStringExtra("jid"));

		PersonalCardActivity mine = card(me);
		// On one's own card the labels use the "my" wording, a new account shows the no-family
		// text, and the follow button is absent.
		assertEquals("我的家族", text(mine, "is_my_group"));
		assertEquals("你还没有加入任何家族", text(mine, "no_group"));
		assertNull(find(mine, "personal_card_attention"));
		ViewGroup grid = (ViewGroup) find(mine, "personal_card_grid");
		assertEquals(2, grid.getChildCount());
		assertEquals(4, ((ViewGroup) grid.getChildAt(1)).getChildCount());
		click(find(mine, "全部相册"));
		Intent all = started(mine);
		assertEquals(AlbumListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(me, all.getStringExtra("id"));
	}

	@Test
	public void cardNeedsAUserAndALogin() throws Exception {
		login();
		// Without a uid extra the card cannot load and toasts the failure.
		start(PersonalCardActivity.class, null);
		assertEquals("获取数据失败，请稍后重试", toast());
		signOut();
		PersonalCardActivity card = start(PersonalCardActivity.class, new Intent().putExtra("uid", "4000000"));
		// When signed out, the card asks for a login with a result, and a cancelled login finishes
		// the card.
		Intent login = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(GeXingLoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(card).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(card.isFinishing());
	}

	@Test
	public void followAndUnfollowFromACard() throws Exception {
		String other = user("关注");
		String me = login();
		PersonalCardActivity card = card(other);
		click(find(card, "添加关注"));
		settle();
		assertEquals("关注成功", toast());
		// The success toast is backed by the server, which now counts one follow for me.
		assertEquals("1", api("app.example", "abaca_module=friend&abaca_action=api_friend_count&uid=" + me).getJSONObject("data").getString("followCount"));
		click(find(card, "取消关注"));
		settle();
		assertEquals("取消关注成功", toast());
		assertNotNull(find(card, "添加关注"));
		follow(me, other); // followed meanwhile on another device: the server's message, the button stays
		click(find(card, "添加关注"));
		settle();
		assertEquals("你已经关注过Ta了", toast());
		assertNotNull(find(card, "添加关注"));
	}

	@Test
	public void cardButtonMessagesAnotherOrEditsOwnData() throws Exception {
		String other = user("私信");
		String me = login();
		PersonalCardActivity theirs = card(other);
		click(find(theirs, "私聊"));
		Intent chat = started(theirs);
		assertEquals(NewsSendActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the other user's uid as tid and the nickname exactly as the
		// card shows it.
		assertEquals(other, chat.getStringExtra("tid"));
		assertEquals(text(theirs, "personal_card_name"), chat.getStringExtra("nickname"));
		PersonalCardActivity mine = card(me);
		click(find(mine, "编辑资料"));
		assertEquals(PersonalDataActivity.class.getName(), started(mine).getComponent().getClassName());
	}

	@Test
	public void changeTheAvatarFromTheCardAndFromTheProfile() throws Exception {
		String me = login();
		PersonalCardActivity card = card(me);
		click(find(card, "personal_card_avatar"));
		assertEquals("编辑头像", shadowOf(dialog()).getTitle());
		// The dialog's first item picks from the album; answer() returns the picture as that
		// pick's result, after which the card toasts success and sets result code 100.
		shadowOf(dialog()).clickOnItem(0); // 从相册选择
		answer(card, new Intent().setData(Uri.fromFile(picture())));
		assertEquals("修改头像成功", toast());
		assertEquals(100, shadowOf(card).getResultCode());
		String url = profile(me).getString("avatar");
		assertTrue(url.contains("/upload/"));
		// The new URL is cached in the avatar_url preferences under the uid and must equal what
		// the server now stores.
		assertEquals(url, SpUtils.getFromLocal(card, "avatar_url", me, ""));

		PersonalDataActivity data = start(PersonalDataActivity.class, null);
		settle();
		click(find(data, "personal_avatar_rl"));
		shadowOf(dialog()).clickOnItem(0);
		answer(data, new Intent().setData(Uri.fromFile(picture())));
		assertEquals("修改头像成功", toast());
		// A second upload from the profile screen must give a different server URL, and the cache
		// follows it.
		assertFalse(url.equals(profile(me).getString("avatar")));
		assertEquals(profile(me).getString("avatar"), SpUtils.getFromLocal(data, "avatar_url", me, ""));
	}

	@Test
	public void changeTheCardBackgroundToADefaultOrAnUpload() throws Exception {
		String me = login();
		PersonalCardActivity card = card(me);
		click(find(card, "personal_card_bg_pic"));
		SelectCardBackgroundActivity select = (SelectCardBackgroundActivity) next(card);
		settle();
		// Picking row 1 of the recommended grid and passing the select screen's result to the card
		// saves that preset; the server's cardBground then holds that preset's image URL.
		row(find(select, "main_activity_setting_select_card_gv_recommend"), 1);
		settle();
		result(card, select);
		assertEquals("设置背景成功", toast());
		String cards = "abaca_module=card&abaca_action=api_get_cards&uid=" + me + "&id=" + me;
		assertEquals("http://pic.example/static/f6b26b.png", api("api.example", cards).getJSONObject("data").getJSONObject("cardInfo").getString("cardBground"));

		select = start(SelectCardBackgroundActivity.class, new Intent().putExtra("uid", me));
		settle();
		// Reopened with the uid, the screen marks the background now set as in use.
		assertNotNull(find(select, "使用中"));
		click(find(select, "从手机相册选择"));
		answer(select, new Intent().setData(Uri.fromFile(picture())));
		// The second answer is the cropper's result; with no crop file on disk the screen toasts
		// and stays open.
		answer(select, null); // the cropper gave no file
		assertEquals("请选择上传文件", toast());
		click(find(select, "从手机相册选择"));
		answer(select, new Intent().setData(Uri.fromFile(picture())));
		// This time a picture is moved to the fixed crop path before the cropper answers, so the
		// upload finds a file, finishes with RESULT_OK, and the server's background becomes an
		// uploaded image.
		File crop = new File(Environment.getExternalStorageDirectory(), "gexing/crop_image.jpg");
		// renameTo fails if the target folder is missing, so the folder is created first.
		crop.getParentFile().mkdirs();
		assertTrue(picture().renameTo(crop));
		answer(select, null);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertTrue(api("api.example", cards).getJSONObject("data").getJSONObject("cardInfo").getString("cardBground").contains("/upload/"));
	}

	@Test
	public void changeGenderAndBirthday() throws Exception {
		String me = login();
		PersonalDataActivity data = start(PersonalDataActivity.class, null);
		settle();
		click(find(data, "personal_gender_rl"));
		clickItem(1); // 女
		assertEquals("女", text(data, "personal_gender"));
		assertEquals("女", profile(me).getString("gender"));
		click(find(data, "personal_birth_rl"));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so (2001, 4, 20) is May 20; it shows as 2001-05-20,
		// is stored as 20010520, and falls in Taurus.
		picker.updateDate(2001, 4, 20);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2001-05-20", text(data, "personal_birth"));
		assertEquals("金牛座", text(data, "personal_constellation"));
		assertEquals("20010520", profile(me).getString("birth"));
		// the picker opens at the birthday shown; a future one is refused and nothing changes
		click(find(data, "personal_birth_rl"));
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2001, picker.getDatePicker().getYear());
		// January 1 of next year is always in the future, so the save is refused and the shown
		// date stays the same.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2001-05-20", text(data, "personal_birth"));
	}

	@Test
	public void editTheSignatureOrTheNickname() throws Exception {
		String me = login();
		PersonalDataActivity data = start(PersonalDataActivity.class, null);
		settle();
		click(find(data, "personal_signature_ll"));
		PersonalEditActivity edit = (PersonalEditActivity) next(data);
		assertEquals("修改签名", text(edit, "main_title_text"));
		TextView box = (TextView) find(edit, "personal_data_edit");
		// The text is 53 characters long and the box keeps only 50, which the counter shows as
		// 50/50.
		box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals("50/50", text(edit, "personal_data_edit_tv"));
		box.setText("今天也要开心");
		click(find(edit, "提交"));
		settle();
		result(data, edit);
		assertEquals("今天也要开心", text(data, "personal_signature"));
		assertEquals("今天也要开心", profile(me).getString("signature"));
		click(find(data, "personal_signature_ll"));
		edit = (PersonalEditActivity) next(data);
		// A lone space submitted as the signature leaves the server holding the default signature
		// text.
		type(edit, "personal_data_edit", " ");
		click(find(edit, "提交"));
		settle();
		assertEquals("个性签名代表你的范儿", profile(me).getString("signature"));

		// Another user's nickname is read from the server so that the rename can hit the
		// taken-name error.
		String taken = profile(user("重名")).getString("nickname");
		click(find(data, "personal_name_rl"));
		PersonalEditActivity name = (PersonalEditActivity) next(data);
		assertEquals("修改昵称", text(name, "main_title_text"));
		type(name, "personal_data_edit", "a");
		click(find(name, "提交"));
		// A single Latin letter fails the local minimum-length rule before any request is made.
		assertEquals("昵称最少2个中文字或4个英文字符", toast());
		type(name, "personal_data_edit", taken);
		click(find(name, "提交"));
		settle();
		assertEquals("昵称已被使用", toast());
		// The screen stays open after the taken-name error so that another name can be typed.
		assertFalse(name.isFinishing());
		// Adding the uid makes the final nickname unique.
		type(name, "personal_data_edit", "新名" + me);
		click(find(name, "提交"));
		settle();
		result(data, name);
		assertEquals("新名" + me, text(data, "personal_name"));
		assertEquals("新名" + me, profile(me).getString("nickname"));
	}

	@Test
	public void pickTheHomeRegionOnTheWheels() throws Exception {
		String me = login();
		PersonalDataActivity data = start(PersonalDataActivity.class, null);
		settle();
		click(find(data, "personal_area_rl"));
		WheelShowActivity wheels = (WheelShowActivity) next(data);
		// The index is found by scanning the same address data the wheels are built from, so
		// setting that index on the first wheel selects Shanghai.
		List<ProvinceItem> provinces = GetAddress.getShortJSON(wheels).getAddress();
		int shanghai = 0;
		while (!provinces.get(shanghai).getProvincename().equals("上海市"))
			shanghai++;
		((WheelView) find(wheels, "kj_country")).setCurrentItem(shanghai);
		((WheelView) find(wheels, "kj_city")).setCurrentItem(0);
		((WheelView) find(wheels, "kj_area")).setCurrentItem(0);
		// The expected city and area are the first city of that province and the first area of
		// that city, matching wheel position 0 on both lower wheels.
		String city = provinces.get(shanghai).getCitys().get(0).getCityname();
		String area = provinces.get(shanghai).getCitys().get(0).getAreas().get(0);
		click(find(wheels, "确定"));
		settle();
		// Result code 100 tells the profile screen that the region changed; the profile then shows
		// the city and area with a leading dash.
		assertEquals(100, shadowOf(wheels).getResultCode());
		result(data, wheels);
		assertEquals("上海市", text(data, "personal_province"));
		assertEquals("-" + city, text(data, "personal_city"));
		assertEquals("-" + area, text(data, "personal_area"));
		assertEquals(area, profile(me).getString("area"));
		// the same region again: nothing is sent and the wheels stay open
		WheelShowActivity again = start(WheelShowActivity.class, new Intent().putExtra("province", "上海市").putExtra("city", city)
				.putExtra("area", area));
		((WheelView) find(again, "kj_country")).setCurrentItem(shanghai);
		((WheelView) find(again, "kj_city")).setCurrentItem(0);
		((WheelView) find(again, "kj_area")).setCurrentItem(0);
		click(find(again, "确定"));
		settle();
		assertFalse(again.isFinishing());
	}
}
