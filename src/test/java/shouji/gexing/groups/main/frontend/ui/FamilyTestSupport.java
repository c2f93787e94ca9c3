package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.application.MainRestClient;

/** Helpers of the family tests: users through the app's SSO, server calls for set-up, taps that open screens. */
public abstract class FamilyTestSupport extends AppTestSupport {

	private static int seq;

	@Before
	public void signOut() {
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
	}

	/** Signs in through the app's SSO login; returns the uid. */
	public static String signIn(String email, String password) throws Exception {
		GeXingSSOManager.getInstance().sso_login(email, password, null, true);
		settle();
		return uid();
	}

	/** Registers a new user (signed in after); returns its email. Its password is "secret1". */
	public static String signUp() throws Exception {
		String email = "fam" + System.nanoTime() + "@t.example";
		register(email, "族员" + (++seq) + "_" + System.nanoTime() % 100000);
		uid();
		return email;
	}

	public static String uid() {
		String uid = GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
		assertTrue("not signed in", uid != null && uid.length() > 0);
		return uid;
	}

	/** A user with one fan (what creating a family needs), signed in; returns its email. */
	public static String userWithFan() throws Exception {
		String email = signUp(), me = uid();
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		signUp();
		assertEquals("E0000000", call("app.example", "friend", "api_attention_friend", "uid", uid(), "id", me).getString("code"));
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		signIn(email, "secret1");
		return email;
	}

	/** A server call through the app's shared client (set-up and checks); returns the reply. */
	public static JSONObject call(String host, String module, String action, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		p.put("abaca_module", module);
		p.put("abaca_action", action);
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		final String[] out = new String[1];
		MainRestClient.get("http://" + host + "/t/index.php", p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				out[0] = content;
			}
		});
		settle();
		assertNotNull("no reply to " + action, out[0]);
		return new JSONObject(out[0]);
	}

	/** The main screen on the family tab, as after the splash with action toGroup. */
	public static MainActivity familyTab() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("action", "toGroup"));
		settle();
		return main;
	}

	/** settle(), then lets the screen lay out (list rows appear on the next frame). */
	public static void idle() throws Exception {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the view named key (id name or text) on a; lets the server answer. */
	public static void tap(Activity a, String key) throws Exception {
		View v = find(a, key);
		assertNotNull("not on screen: " + key, v);
		click(v);
		idle();
	}

	/** Taps key on a and shows the activity that starts. */
	public static Activity open(Activity a, String key) throws Exception {
		tap(a, key);
		Activity next = next(a);
		idle();
		return next;
	}

	public static void type(Activity a, String id, String text) {
		((TextView) find(a, id)).setText(text);
	}

	public static String text(Activity a, String id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	/** Hands the finished child's result back to a, as the system does. */
	public static void back(Activity a, Activity child) throws Exception {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(a).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity a asked for (not shown), or fails. */
	public static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

}
