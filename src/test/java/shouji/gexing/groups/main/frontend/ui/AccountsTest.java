/*
 * Robolectric tests for the account flows, run against a live server through the static
 * MainRestClient: login, error messages, password saving, the saved-accounts drop-down, QQ sign-up
 * and bind, registration checks, switching and deleting accounts, logout, overlapping requests,
 * and automatic login at start. freshStart resets the static login state, cookies and user
 * database before each test, so the tests do not depend on their order. Helpers from
 * AppTestSupport drive the screens, and each new account gets a fresh email from email().
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import shouji.gexing.framework.sso.gexing.AddInfoActivity;
import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingRegistActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserDB;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.setting.UserActivity;
import shouji.gexing.groups.main.service.MainService;

/** Accounts: log in, QQ sign-up and bind, register, switch and delete accounts, log out, log in at start (jobs A1-A9). */
public class AccountsTest extends AppTestSupport {
	/**
	 * ADMIN is an account the server already has. PW is the password that account() gives every
	 * new account.
	 */
	static final String ADMIN = "admin@family.example", PW = "secret1";

	@Before
	public void freshStart() {
		// A new process: nobody logged in, no cookies (the manager and the client are static).
		GeXingSSOManager.getInstance().setCurrentUserObj(null);
		// A fresh cookie store keeps one test's session out of the next.
		MainRestClient.getInstance().setCookieStore(new BasicCookieStore());
		new GeXingSSO_UserDB().deleteAll(); // FinalDb keeps its database open across tests
		// The system creates the service GeXingApplication starts; the phone has a device id.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000012");
		// Robolectric only records the start request, so the service is built from that intent and
		// created by hand.
		Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create();
	}

	/** A fresh email (the server's accounts last for the whole class run). */
	static String email(String tag) {
		// nanoTime modulo 10^9, zero-padded to nine digits. For example, tag "pick" and 123456789
		// give pick123456789 at the test domain.
		return String.format("%s%09d@test.example", tag, System.nanoTime() % 1000000000L);
	}

	/** A new account, logged in and saved as the last login (password PW); returns its email. */
	static String account(String tag) throws Exception {
		String e = email(tag);
		// The nickname is "n" plus the nine digits, for example n123456789: ten characters, inside
		// the 4-24 range the forms enforce.
		register(e, "n" + e.substring(tag.length(), tag.length() + 9));
		assertEquals(e, currentEmail());
		return e;
	}

	static ActivityController<MainActivity> settings() throws Exception {
		// The "setting" action opens the settings tab; setup runs create, start and resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("action", "setting")).setup();
		settle();
		return c;
	}

	/** The login screen, opened from the settings tab's login button. */
	static GeXingLoginActivity loginScreen() throws Exception {
		MainActivity main = home("setting");
		// "登录" on this view shows that nobody is logged in; the same view reads "退出登录" once
		// someone is.
		assertEquals("登录", text(main, "main_setting_tv_logout"));
		click(find(main, "main_setting_tv_logout"));
		GeXingLoginActivity login = (GeXingLoginActivity) next(main);
		settle();
		return login;
	}

	static void submit(GeXingLoginActivity login, String email, String password) throws Exception {
		type(login, "user_name_et", email);
		type(login, "user_password_et", password);
		click(find(login, "user_login_rl"));
		settle();
	}

	static List<Cookie> cookies() {
		// Reads the store attached to the client's HttpContext, which is the one requests actually
		// use.
		return ((CookieStore) MainRestClient.getInstance().getHttpContext().getAttribute(ClientContext.COOKIE_STORE)).getCookies();
	}

	static GeXingSSO_UserObject saved(String email) {
		return new GeXingSSO_UserDB().findEmail(email);
	}

	@Test
	public void logInFromSettingsKeepsAccountAndShowsLogout() throws Exception {
		ActivityController<MainActivity> c = settings();
		click(find(c.get(), "main_setting_tv_logout"));
		GeXingLoginActivity login = (GeXingLoginActivity) next(c.get());
		settle();
		// Synchronized because the interceptor runs on the HTTP client's threads.
		final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
		HttpRequestInterceptor record = new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				uris.add(request.getRequestLine().getUri());
			}
		};
		DefaultHttpClient http = (DefaultHttpClient) MainRestClient.getInstance().getHttpClient();
		http.addRequestInterceptor(record);
		try {
			submit(login, ADMIN, "admin123");
		} finally {
			// Removed in finally, so the interceptor never stays on the static client for later
			// tests.
			http.removeRequestInterceptorByClass(record.getClass());
		}
		// the password goes in the request body, never in a URL
		assertFalse(uris.isEmpty());
		assertFalse(uris.toString(), uris.toString().contains("admin123"));
		assertTrue(login.isFinishing());
		// 100 is the result code the login screen sets on success.
		assertEquals(100, shadowOf(login).getResultCode());
		assertEquals(ADMIN, currentEmail());
		assertEquals("admin123", new GeXingSSO_UserDB().findLastLoginUser().getUserPassWord());
		// Pausing and resuming makes the settings tab re-read the login state.
		c.pause().resume();
		assertEquals("退出登录", text(c.get(), "main_setting_tv_logout"));
	}

	@Test
	public void loginErrorsShowTheCodesAndServersMessages() throws Exception {
		GeXingLoginActivity login = loginScreen();
		// An empty password is rejected locally; the next two messages come from the server.
		submit(login, ADMIN, "");
		assertEquals("您输入的账号或者密码有误,请重新输入", toast());
		submit(login, ADMIN, "wrong1");
		assertEquals("密码或帐号不对, 请再试", toast());
		submit(login, email("nobody"), "wrong1");
		assertEquals("帐号不存在", toast());
		assertFalse(login.isFinishing());
		// An empty uid means nobody is logged in, and no account was saved.
		assertEquals("", uid());
		assertNull(saved(ADMIN));
	}

	@Test
	public void unsavedPasswordIsNotPrefilled() throws Exception {
		MainActivity main = home("setting");
		// Entering through the user item, a successful login leads on to UserActivity.
		click(find(main, "main_setting_tv_user"));
		GeXingLoginActivity login = (GeXingLoginActivity) next(main);
		settle();
		((CheckBox) find(login, "user_save_password")).setChecked(false);
		submit(login, ADMIN, "admin123");
		assertEquals(UserActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals(ADMIN, currentEmail());
		assertEquals("", saved(ADMIN).getUserPassWord());
		signOut();
		login = loginScreen();
		// The email is still prefilled; only the password is left blank.
		assertEquals(ADMIN, text(login, "user_name_et"));
		assertEquals("", text(login, "user_password_et"));
	}

	@Test
	public void savedAccountsDropDownPicksAndDeletes() throws Exception {
		// b is registered last, so it is current and the last login.
		String a = account("pick"), b = account("pick");
		signOut();
		GeXingLoginActivity login = loginScreen();
		assertEquals(b, text(login, "user_name_et"));
		click(find(login, "get_all_user"));
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_lv);
		assertEquals(2, list.getCount());
		// The drop-down's order is not fixed, so a's row is located by email.
		int ia = ((GeXingSSO_UserObject) list.getItemAtPosition(0)).getUserEmail().equals(a) ? 0 : 1;
		row(list, ia);
		assertEquals(a, text(login, "user_name_et"));
		// Picking a row also makes it the last login.
		assertEquals(a, new GeXingSSO_UserDB().findLastLoginUser().getUserEmail());

		click(find(login, "get_all_user"));
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.user_delete));
		AlertDialog confirm = dialog();
		assertEquals("删除", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		yes();
		// After confirming, a is gone, the name field falls back to b, and with one account left
		// the drop-down button disappears.
		assertNull(saved(a));
		assertEquals(b, text(login, "user_name_et"));
		assertNull(find(login, "get_all_user"));
	}

	@Test
	public void forgotPasswordOpensTheBrowser() throws Exception {
		GeXingLoginActivity login = loginScreen();
		click(find(login, "find_password"));
		Intent i = started(login);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.portal.example/index.php?action=getpassword&successUri=http://z.portal.example",
				i.getDataString());
	}

	/** QQ login with an unbound openid opens the sign-up form. */
	static AddInfoActivity qqForm() throws Exception {
		// QQ login here uses an openid with no account bound, so the sign-up form opens while
		// nobody is logged in.
		GeXingLoginActivity login = loginScreen();
		click(find(login, "user_qqlogin_rl"));
		settle();
		AddInfoActivity form = (AddInfoActivity) next(login);
		assertEquals("", uid());
		return form;
	}

	@Test
	public void qqSignUpRegistersAnAccountBoundToTheOpenid() throws Exception {
		AddInfoActivity form = qqForm();
		String e = email("qq");
		// The checks run in order (email, 6-12 character password, 4-24 character nickname), each
		// before any request is sent.
		type(form, "user_regist_mail", "qq.test.example");
		click(find(form, "add_over"));
		assertEquals("请输入有效的电子邮箱", toast());
		type(form, "user_regist_mail", e);
		type(form, "user_regist_password", "12345");
		click(find(form, "add_over"));
		assertEquals("请输入6-12位密码", toast());
		type(form, "user_regist_password", PW);
		type(form, "user_regist_nickname", "qqq");
		click(find(form, "add_over"));
		assertEquals("请输入4-24位昵称", toast());
		// Local validation errors show only a toast and never the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Characters 2-10 of the email are its nine digits, so the nickname is 11 characters.
		type(form, "user_regist_nickname", "扣扣" + e.substring(2, 11));
		click(find(form, "add_over"));
		settle();
		Intent main = started(form);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("toMsg", main.getStringExtra("action"));
		assertEquals(e, currentEmail());
		assertEquals(PW, saved(e).getUserPassWord());
	}

	@Test
	public void qqBindToAnAccountThenQqLoginGoesStraightIn() throws Exception {
		String e = account("bind");
		signOut();
		AddInfoActivity form = qqForm();
		// Switches the form to binding an existing account, which hides the nickname field.
		click(find(form, "qq_old_user"));
		assertNull(find(form, "user_regist_nickname"));
		type(form, "user_regist_mail", e);
		// A wrong password gets the server's message, and the form stays open for another try.
		type(form, "user_regist_password", "654321");
		click(find(form, "add_over"));
		settle();
		assertEquals("密码或帐号不对, 请再试", toast());
		type(form, "user_regist_password", PW);
		click(find(form, "add_over"));
		settle();
		assertTrue(form.isFinishing());
		assertEquals(e, currentEmail());

		signOut();
		GeXingLoginActivity login = loginScreen();
		// Once bound, QQ login skips the form and finishes with result 100.
		click(find(login, "user_qqlogin_rl"));
		settle();
		assertTrue(login.isFinishing());
		assertEquals(100, shadowOf(login).getResultCode());
		assertEquals(e, currentEmail());
	}

	@Test
	public void registerFromLoginLogsTheNewAccountIn() throws Exception {
		GeXingLoginActivity login = loginScreen();
		click(find(login, "user_regist_rl"));
		GeXingRegistActivity reg = (GeXingRegistActivity) next(login);
		String e = email("reg");
		type(reg, "user_regist_mail", e);
		type(reg, "user_regist_password", PW);
		// "reg" is three characters, so characters 3-11 are the nine digits.
		type(reg, "user_regist_nickname", "新人" + e.substring(3, 12));
		click(find(reg, "main_btn_edit"));
		settle();
		assertTrue(reg.isFinishing());
		Intent main = started(reg);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("toMsg", main.getStringExtra("action"));
		assertEquals(e, currentEmail());
		assertEquals(e, new GeXingSSO_UserDB().findLastLoginUser().getUserEmail());
	}

	@Test
	public void registerChecksFieldsTermsAndTakenEmail() throws Exception {
		GeXingRegistActivity reg = start(GeXingRegistActivity.class, null);
		type(reg, "user_regist_mail", "someone@");
		click(find(reg, "main_btn_edit"));
		assertEquals("请输入有效的电子邮箱", toast());
		type(reg, "user_regist_mail", ADMIN);
		// Thirteen characters, one more than the 12 allowed.
		type(reg, "user_regist_password", "1234567890123");
		click(find(reg, "main_btn_edit"));
		assertEquals("请输入6-12位密码", toast());
		type(reg, "user_regist_password", PW);
		// One character, under the minimum of four.
		type(reg, "user_regist_nickname", "小");
		click(find(reg, "main_btn_edit"));
		assertEquals("请输入4-24位昵称", toast());
		type(reg, "user_regist_nickname", "小明" + System.nanoTime() % 100000);
		// The first click clears the terms box, so the terms check fails. The second sets it
		// again, so the request reaches the server, which reports ADMIN as taken.
		click(find(reg, "textView"));
		click(find(reg, "main_btn_edit"));
		settle();
		assertEquals("请阅读并同意使用条款", toast());
		click(find(reg, "textView"));
		click(find(reg, "main_btn_edit"));
		settle();
		assertEquals("帐号已存在，请登录", toast());
		assertFalse(reg.isFinishing());
		assertEquals("", uid());
	}

	@Test
	public void accountManagementSwitchesAndDeletesAccounts() throws Exception {
		String a = account("sw"), b = account("sw");
		MainActivity main = home("setting");
		click(find(main, "main_setting_tv_user"));
		UserActivity users = (UserActivity) next(main);
		settle();
		ViewGroup lv = (ViewGroup) find(users, "main_user_lv");
		// One row for each saved account.
		assertEquals(2, lv.getChildCount());
		// Tapping a row switches to that account, finishes, and opens the main screen at its
		// messages.
		click(find(lv, a));
		settle();
		assertTrue(users.isFinishing());
		assertEquals("toMsg", started(users).getStringExtra("action"));
		assertEquals(a, currentEmail());

		main = home("setting");
		click(find(main, "main_setting_tv_user"));
		users = (UserActivity) next(main);
		settle();
		// A long press asks to delete; confirming removes a, and b becomes current.
		hold(find(find(users, "main_user_lv"), a));
		yes();
		assertNull(saved(a));
		assertEquals(b, currentEmail());
		assertEquals(1, ((ViewGroup) find(users, "main_user_lv")).getChildCount());
		assertEquals(100, shadowOf(users).getResultCode());
	}

	@Test
	public void switchingToAnAccountWithoutPasswordAsksForIt() throws Exception {
		String a = account("nopw"), b = account("nopw");
		GeXingSSO_UserObject o = saved(a);
		// Rewrites a's saved entry with an empty password, keeping its id and verify.
		new GeXingSSO_UserDB().SaveUser(a, "", o.getUserID(), o.getUserVerify());
		MainActivity main = home("setting");
		click(find(main, "main_setting_tv_user"));
		UserActivity users = (UserActivity) next(main);
		settle();
		// With no saved password, switching opens the login screen instead, and b stays current
		// until the form is submitted.
		click(find(users, a));
		GeXingLoginActivity login = (GeXingLoginActivity) next(users);
		settle();
		assertEquals(a, text(login, "user_name_et"));
		assertEquals("", text(login, "user_password_et"));
		assertNull(find(login, "get_all_user"));
		assertEquals(b, currentEmail());
		submit(login, a, PW);
		assertEquals("toMsg", started(login).getStringExtra("action"));
		assertEquals(a, currentEmail());
	}

	@Test
	public void logOutClearsSessionAndUnbindsDevice() throws Exception {
		account("out");
		ActivityController<MainActivity> c = settings();
		// A logged-in session must hold cookies before logout.
		assertFalse(cookies().isEmpty());
		click(find(c.get(), "main_setting_tv_logout"));
		// The progress dialog is captured while the logout request runs; afterwards it must be
		// closed.
		AlertDialog progress = dialog();
		settle();
		assertEquals("", uid());
		assertTrue(cookies().isEmpty());
		assertFalse(progress.isShowing());
		assertEquals("登录", text(c.get(), "main_setting_tv_logout"));
	}

	@Test
	public void aRequestOverlappingOneThatEndsGetsItsOwnAnswerWithTheSession() throws Exception {
		account("both");
		final CountDownLatch oneAnswered = new CountDownLatch(1);
		final AtomicBoolean first = new AtomicBoolean(true);
		// The first request to go out stalls (as on a busy phone) until the other one has been answered.
		HttpRequestInterceptor stall = new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				// getAndSet makes only the first request to go out wait, for at most 10 seconds.
				if (first.getAndSet(false))
					try {
						oneAnswered.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
			}
		};
		DefaultHttpClient http = (DefaultHttpClient) MainRestClient.getInstance().getHttpClient();
		// Index 0 puts the stall ahead of the client's other interceptors.
		http.addRequestInterceptor(stall, 0);
		final List<String> answers = new ArrayList<String>();
		RequestParams params = new RequestParams();
		params.put("abaca_module", "user");
		params.put("abaca_action", "api_receive_gift");
		try {
			for (int i = 0; i < 2; i++)
				MainRestClient.get("http://rewards.example/index.php", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						answers.add(content);
						oneAnswered.countDown();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						answers.add(String.valueOf(error));
						oneAnswered.countDown();
					}
				});
			// Settles repeatedly, for up to 20 seconds, until both callbacks have run.
			for (long end = System.currentTimeMillis() + 20000; answers.size() < 2 && System.currentTimeMillis() < end;)
				settle();
		} finally {
			http.removeRequestInterceptorByClass(stall.getClass());
		}
		assertEquals(2, answers.size());
		// Each answer must carry the success code, so each request was sent with the session and
		// got its own reply.
		for (String a : answers)
			assertTrue(a, a.contains("\"code\":\"E0000000\""));
	}

	@Test
	public void lastAccountLogsInWhenTheAppStarts() throws Exception {
		String e = account("auto");
		GeXingSSO_UserDB db = new GeXingSSO_UserDB();
		GeXingSSO_UserObject u = db.findEmail(e);
		String verify = u.getUserVerify();
		// A stale verify is saved and the current user cleared, so the application's onCreate has
		// to log in from the database.
		u.setUserVerify("stale");
		db.db.update(u);
		GeXingSSOManager.getInstance().setCurrentUserObj(null);
		((GeXingApplication) RuntimeEnvironment.getApplication()).onCreate();
		// The account is current right after onCreate, before any reply arrives.
		assertEquals(e, currentEmail());
		settle();
		// Once settled, the login has replaced the stale verify both in memory and in the
		// database.
		assertEquals(verify, GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify());
		assertEquals(verify, saved(e).getUserVerify());
	}
}
