package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Before;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import shouji.gexing.groups.main.application.MainRestClient;

/** Base of the family tests: each starts signed out; set-up calls go through the app's shared client. */
public abstract class FamilyTestSupport extends AppTestSupport {

	@Before
	public void signedOut() {
		signOut();
	}

	/** A user with one fan (what creating a family needs), signed in. */
	public static void userWithFan() throws Exception {
		String me = login(), email = currentEmail();
		signOut();
		login();
		assertEquals("E0000000", call("app.example", "friend", "api_attention_friend", "uid", uid(), "id", me).getString("code"));
		signOut();
		signIn(email, "secret1");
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
}
