/*
 * Drives the family-finding and family-creation screens, each test starting from the home's family
 * tab and walking one user path: the category grid into a paged family list, a name search, a
 * shake that opens a random list, and the create flow from its login and fan-count gates through
 * the five form editors to a pending application. After each step a test checks the next started
 * intent, the latest toast or a screen text, so the tests expect the server to hold families with
 * fixed ids such as 1001 and 1002.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.groups.main.frontend.ui.family.CreateFamilyAlreActivity;
import shouji.gexing.groups.main.frontend.ui.family.CreateFamilyLoginActivity;
import shouji.gexing.groups.main.frontend.ui.family.CreateFamilyNoActivity;
import shouji.gexing.groups.main.frontend.ui.family.CreateFamilyOkActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyDomainEditActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyEditActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyLabelEditActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyNameEditActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilySakeListActivity;

/** Finding families (categories, search, shake) and applying to create one. */
public class FamiliesFindCreateTest extends FamilyTestSupport {

	/**
	 * Grid row 1 is expected to be the anime category; its list must open FamilyHomeActivity with
	 * jid 1001 from row 0.
	 */
	@Test
	public void categoryListsItsFamiliesPageByPage() throws Exception {
		Activity sort = open(home("toGroup"), "分类");
		assertNotNull(find(sort, "校园"));
		row(find(sort, "main_activity_family_sort_gridview"), 1);
		settle();
		Activity list = next(sort);
		idle();
		assertEquals("家族分类·动漫", text(list, "main_activity_family_sort_list_tv_title"));
		assertNotNull(find(list, "动漫控"));
		// Passing true asks for the next page; this category has a single page, so the expected
		// answer is the no-more-data toast rather than new rows.
		pull(find(list, "main_activity_family_sort_list_lv"), true);
		assertEquals("没有更多数据...", toast());
		row(find(list, "main_activity_family_sort_list_lv"), 0);
		Intent home = started(list);
		assertEquals(FamilyHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1001", home.getStringExtra("jid"));
	}

	/**
	 * The button is pressed three times: with no input, with a name that matches nothing, and with
	 * a match; each empty case is answered by a toast, and the no-match toast names the query.
	 */
	@Test
	public void searchFindsFamiliesByName() throws Exception {
		Activity search = open(home("toGroup"), "搜索");
		tap(search, "main_family_btn_search");
		assertEquals("你还没有输入查询条件", toast());
		type(search, "main_family_search_etMsg", "没有这个");
		tap(search, "main_family_btn_search");
		assertEquals("没有找到名称为没有这个的家族!", toast());
		type(search, "main_family_search_etMsg", "校园");
		tap(search, "main_family_btn_search");
		row(find(search, "main_family_search_listview"), 0);
		assertEquals("1002", started(search).getStringExtra("jid"));
		// a pull past the last page, then the button searches from page 1 again
		pull(find(search, "main_family_search_listview"), true);
		assertEquals("没有找到名称为校园的家族!", toast());
		// Toasts are cleared so that the null at the next check proves the fresh search from page
		// 1 found results instead of showing the no-match toast again.
		ShadowToast.reset();
		tap(search, "main_family_btn_search");
		assertNull(toast());
	}

	@Test
	public void shakeOpensRandomFamilies() throws Exception {
		Activity shake = open(home("toGroup"), "摇一摇");
		// Intents started while opening the shake screen are dropped, so the loop below only stops
		// on the one the shake itself starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shake();
		// the list opens from a 1 s timer
		for (int i = 0; i < 50 && shadowOf(shake).peekNextStartedActivity() == null; i++) {
			// At most 50 rounds of 100 ms of real sleep and settle give the 1 s timer up to 5 s
			// before next() is asked for the list.
			Thread.sleep(100);
			settle();
		}
		Activity list = next(shake);
		idle();
		assertTrue(list instanceof FamilySakeListActivity);
		assertNotNull(find(list, "main_activity_family_look_list_item_tv_name"));
		row(find(list, "main_family_sake_listview"), 0);
		assertEquals(FamilyHomeActivity.class.getName(), started(list).getComponent().getClassName());
	}

	/**
	 * Before login the create entry leads to CreateFamilyLoginActivity; after login() the same
	 * entry leads to CreateFamilyNoActivity, because the logged-in account is one fan short, as
	 * the asserted text says.
	 */
	@Test
	public void createCheckAsksToLogInOrShowsTheFanShortfall() throws Exception {
		Activity sort = open(home("toGroup"), "分类");
		Activity login = open(sort, "创建家族");
		assertTrue(login instanceof CreateFamilyLoginActivity);
		tap(login, "去登录");
		assertEquals(GeXingLoginActivity.class.getName(), started(login).getComponent().getClassName());
		login();
		Activity no = open(sort, "创建家族");
		assertTrue(no instanceof CreateFamilyNoActivity);
		assertEquals("喔~看起来人气不够哦~ 还差1个粉丝~ 暂时不能创建哦~", text(no, "main_activity_family_check_create_no_tv_num"));
		tap(no, "回到家族");
		assertEquals("toGroup", started(no).getStringExtra("action"));
	}

	/** A user with a fan applies (each editor in turn, the form's checks in order); then it may not apply again. */
	@Test
	public void qualifiedUserAppliesAndTheFamilyWaitsForReview() throws Exception {
		// userWithFan() must come first: without it the edit button would lead to the gate screens
		// checked in the test above instead of CreateFamilyOkActivity.
		userWithFan();
		Activity search = open(home("toGroup"), "搜索");
		Activity ok = open(search, "main_imgbtn_edit");
		assertTrue(ok instanceof CreateFamilyOkActivity);
		Activity ask = open(ok, "申请创建");
		// toasts[i] is the error expected from the i-th submit, and edits[i] fills that same field
		// as the form label to tap, the editor field id and the value; the null at index 1 is the
		// category, which is chosen from a list row instead of typed.
		String[] toasts = { "家族名称不能为空", "家族类别不能为空", "家族标签不能为空", "家族个性域名不能为空", "家族简介不能为空" };
		// The domain suffix keeps reruns distinct: for nanoTime 123456789012, 123456789012 %
		// 90000000 = 66789012, plus 10000000 gives jz76789012, 10 characters, inside the 5-20 rule
		// checked below.
		String[][] edits = { { "家族名称", "main_activity_family_edit_et", "动漫控" }, null,
				{ "家族标签", "main_activity_family_edit_label_et1", "新番" }, { "个性域名", "main_activity_family_edit_et", "jz" + (System.nanoTime() % 90000000 + 10000000) },
				{ "家族简介", "main_activity_family_edit_et", "一起来聊聊你喜欢的明星吧一起来聊聊你喜欢的明星吧一起来聊聊你喜欢的明星吧" } };
		// Each round submits first, so the form reports its first empty field, then fills that
		// field and passes the editor's result back to the form before the next submit.
		for (int i = 0; i < toasts.length; i++) {
			tap(ask, "提交");
			assertEquals(toasts[i], toast());
			Activity editor = open(ask, i == 1 ? "家族分类" : edits[i][0]);
			if (i == 1)
				row(find(editor, "main_activity_family_sort_select_listview"), 0);
			else
				type(editor, edits[i][1], edits[i][2]);
			tap(editor, "确定");
			result(ask, editor);
		}
		// Row 0 of the category select list is expected to be the star category.
		assertEquals("明星", text(ask, "main_activity_family_askfor_create_tv_type"));
		tap(ask, "提交");
		assertEquals("需要同意《社区原则》和《免责声明》", toast());
		tap(ask, "同意");
		tap(ask, "提交");
		// The name typed in round 0 is the name family 1001 already has, so the server refuses it
		// and a name with a nanoTime suffix replaces it.
		assertEquals("家族名称已存在", toast());
		// A suffix of at most five digits, e.g. 12345, gives a 7-character name, inside the 2-30
		// name rule.
		String name = "星迷" + System.nanoTime() % 100000;
		Activity editor = open(ask, "家族名称");
		type(editor, "main_activity_family_edit_et", name);
		tap(editor, "确定");
		result(ask, editor);
		tap(ask, "提交");
		AlertDialog done = dialog();
		assertEquals("提交成功", shadowOf(done).getTitle());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Activity main = next(ask);
		idle();
		assertNotNull(find(main, name));
		assertNotNull(find(main, "审核中..."));
		// Once the application is under review, the create entry leads to CreateFamilyAlreActivity
		// instead of the form.
		assertTrue(open(open(main, "分类"), "创建家族") instanceof CreateFamilyAlreActivity);
	}

	@Test
	public void editorsRejectEmptyOrBadLengths() throws Exception {
		// Each editor is started directly with its starting text in the "string" extra, so its
		// length rules are checked apart from the form.
		Activity name = start(FamilyNameEditActivity.class, new Intent().putExtra("string", ""));
		tap(name, "确定");
		assertEquals("你的编辑框为空..", toast());
		type(name, "main_activity_family_edit_et", "a");
		tap(name, "确定");
		assertEquals("家族名称的长度需要在2-30个字符之间", toast());
		Activity des = start(FamilyEditActivity.class, new Intent().putExtra("string", "太短"));
		tap(des, "确定");
		assertEquals("家族简介的长度需要在50-1000个字符之间", toast());
		Activity domain = start(FamilyDomainEditActivity.class, new Intent().putExtra("string", "abcd"));
		tap(domain, "确定");
		assertEquals("个性域名的长度需要在5-20个字符之间", toast());
		Activity labels = start(FamilyLabelEditActivity.class, new Intent().putExtra("string", ""));
		tap(labels, "确定");
		assertEquals("请输入你的家族标签..", toast());
		type(labels, "main_activity_family_edit_label_et1", "明星");
		type(labels, "main_activity_family_edit_label_et3", "超过十六个字节的标签");
		tap(labels, "确定");
		assertEquals("标签3的长度需要在2-16个字符之间", toast());
		type(labels, "main_activity_family_edit_label_et3", "追星");
		tap(labels, "确定");
		// The labels are joined with a comma and the empty second field adds nothing: et1 holds
		// the first tag, et2 is empty and et3 the second, giving "明星,追星".
		assertEquals("明星,追星", shadowOf(labels).getResultIntent().getStringExtra("data"));
	}
}
