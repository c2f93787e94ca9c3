/*
 * Exercises push handling and background work: a push opens the screen its data names, version
 * targeting and login decide whether a push shows, MainService reports the logged-in user, and the
 * home and school geofences switch the ringer and tell the companion. push broadcasts a JPush
 * message intent carrying JSON, posted reads the resulting notification by id, and open fires its
 * content intent and launches the started screen. record attaches a Recorder to the app's shared
 * HTTP client, which adds "host+path status" lines to the shared sent list. The @After removes
 * every Recorder by class, so recording never leaks into the next test.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cn.jpush.android.api.JPushInterface;
import shouji.gexing.framework.gps.Configs;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsSendActivity;
import shouji.gexing.groups.main.frontend.ui.setting.NotificationWebViewActivity;
import shouji.gexing.groups.main.service.MainService;
import shouji.gexing.groups.plugin.mate.frontend.ui.ResponseDialogActivity;
import shouji.gexing.groups.plugin.mate.service.DataDownload;

/** Push and background work: pushes, the periodic user report, the home and school geofences. */
public class PushBackgroundTest extends AppTestSupport {

	/** Requests the app's shared HTTP client sent, as host + path and query, with the reply status. */
	static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** The client's context is shared by its threads, so the request is kept per thread until its reply. */
	static class Recorder implements HttpRequestInterceptor, HttpResponseInterceptor {
		/**
		 * The request is stored per thread, so each response pairs with the request made on the
		 * same thread. A response on a thread with no stored request is logged starting with
		 * "null".
		 */
		final ThreadLocal<String> request = new ThreadLocal<String>();

		public void process(HttpRequest r, HttpContext context) {
			// A request without a Host header throws here. Entries look like
			// "z.track.example/common/track?from=mobile&uid=... 200".
			request.set(r.getFirstHeader("Host").getValue() + r.getRequestLine().getUri());
		}

		public void process(HttpResponse response, HttpContext context) {
			sent.add(request.get() + " " + response.getStatusLine().getStatusCode());
		}
	}

	/**
	 * One Recorder serves as both interceptors. Calling this twice adds two Recorders and logs
	 * every request twice.
	 */
	static void record() {
		Recorder r = new Recorder();
		((AbstractHttpClient) MainRestClient.getInstance().getHttpClient()).addRequestInterceptor(r);
		((AbstractHttpClient) MainRestClient.getInstance().getHttpClient()).addResponseInterceptor(r);
	}

	@After
	public void stopRecording() {
		((AbstractHttpClient) MainRestClient.getInstance().getHttpClient()).removeRequestInterceptorByClass(Recorder.class);
		((AbstractHttpClient) MainRestClient.getInstance().getHttpClient()).removeResponseInterceptorByClass(Recorder.class);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void push(String json) throws Exception {
		// The category is the app's package, which scopes the broadcast as JPush's own delivery
		// does.
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName());
		app().sendBroadcast(i.putExtra(JPushInterface.EXTRA_EXTRA, json));
		settle();
	}

	static Notification posted(int id) {
		// This returns null when no notification with that id was posted.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Taps a notification: the screen it starts, shown. */
	static Activity open(Notification n) throws Exception {
		n.contentIntent.send();
		Activity a = launch(shadowOf(app()).getNextStartedActivity()).get();
		settle();
		return a;
	}

	static String inner(String activity, int id, String data) {
		// This builds a shown type-1 push with a fixed title and text and range [0,0]. Only the
		// target screen, the notification id and the data vary.
		return "{\"gn_type\":1,\"gn_isshow\":true,\"gn_activity\":\"" + activity + "\",\"gn_title\":\"个性家族\",\"gn_message\":\"点击查看\","
				+ "\"gn_notification_id\":" + id + ",\"gn_range\":[0,0],\"gn_data\":" + data + "}";
	}

	@Test
	public void pushNotificationOpensTheScreenItsDataNames() throws Exception {
		String me = NewsTabTest.unique("甲"), other = NewsTabTest.unique("乙");
		String otherUid = NewsTabTest.signUp(other);
		NewsTabTest.signUp(me);
		// The data gives the chat partner's nickname and tid, so the opened chat shows that
		// partner.
		push(inner(NewsSendActivity.class.getName(), 11, "{\"nickname\":\"" + other + "\",\"tid\":\"" + otherUid + "\"}"));
		Notification n = posted(11);
		assertEquals("个性家族", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity chat = open(n);
		assertTrue(chat instanceof NewsSendActivity);
		assertNotNull(find(chat, other));

		push(inner(ResponseDialogActivity.class.getName(), 12, "{\"fid\":\"" + otherUid + "\",\"message\":\"" + other + "想和你结伴\"}"));
		assertNotNull(find(open(posted(12)), other + "想和你结伴"));

		// A type-5 push carries a URL, and its screen shows it in a WebView as the content's first
		// child.
		push("{\"gn_type\":5,\"gn_isshow\":true,\"gn_title\":\"活动\",\"gn_message\":\"去看看\",\"gn_notification_id\":13,"
				+ "\"gn_range\":[0,0],\"gn_data\":{\"url\":\"http://www.portal.example/help.php\"}}");
		Activity web = open(posted(13));
		assertTrue(web instanceof NotificationWebViewActivity);
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.portal.example/help.php", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void versionTargetingAndLoginDecideWhetherAPushShows() throws Exception {
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		// The prefix ends at the notification id key, so each push below supplies its id and its
		// targeting fields.
		String notice = "{\"gn_type\":0,\"gn_title\":\"通知\",\"gn_message\":\"你好\",\"gn_data\":{},\"gn_notification_id\":";
		push(notice + "21,\"needLogin\":true,\"gn_range\":[0,0]}");
		push(notice + "22,\"gn_range\":[33,40]}");
		push(notice + "23,\"gn_range\":[0,0],\"gn_notcontain\":[32]}");
		push(notice + "24,\"gn_range\":[33,40],\"gn_contain\":[31,32]}");
		push(notice + "25,\"gn_range\":[30,40]}");
		push(notice + "28,\"gn_range\":[33,0]}");
		// Signed out and running version 32: id 21 needs login, 22's range [33,40] excludes 32,
		// and 23 lists 32 as not contained, so none of them shows. Id 24 names 32 in gn_contain
		// despite its range, and 25's range [30,40] includes 32, so both show. A range of [33,0]
		// shows nothing.
		assertNull(posted(21));
		assertNull(posted(22));
		assertNull(posted(23));
		assertNotNull(posted(24));
		assertNotNull(posted(25));
		assertNull(posted(28));

		// an update push shows only for a version newer than this one (32) and opens the settings tab
		String update = "{\"gn_type\":7,\"gn_isshow\":true,\"gn_title\":\"新版本\",\"gn_message\":\"请升级\",\"gn_data\":{},\"gn_range\":[0,0],";
		push(update + "\"gn_notification_id\":26,\"gn_update_version\":32}");
		push(update + "\"gn_notification_id\":27,\"gn_update_version\":33}");
		// Version 32 equals the running one, so no update notice shows. Version 33 does, and it
		// opens on the settings tab.
		assertNull(posted(26));
		Activity main = open(posted(27));
		assertTrue(((RadioButton) main.findViewById(R.id.gp_update_rb_setting)).isChecked());

		// a web push without a web address opens nothing
		push("{\"gn_type\":5,\"gn_isshow\":false,\"gn_range\":[0,0],\"gn_data\":{\"url\":\"ftp://files.example/a\"}}");
		// With gn_isshow false, no notification is posted and the screen is started at once, so it
		// is taken from the started queue. A non-web address makes it toast a failure.
		launch(shadowOf(app()).getNextStartedActivity());
		assertEquals("打开连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceReportsTheLoggedInUser() throws Exception {
		record();
		String uid = NewsTabTest.signUp(NewsTabTest.unique("甲"));
		// The list is cleared after sign-up, so only the service's own traffic is checked.
		sent.clear();
		Robolectric.buildService(MainService.class).create();
		String report = "z.track.example/common/track?from=mobile&uid=" + uid + " 200";
		// The reply comes on the client's own thread, so this polls up to 50 × 100 ms, or 5 s, for
		// the report line.
		for (int i = 0; i < 50 && !sent.contains(report); i++)
			Thread.sleep(100);
		assertTrue(sent.toString(), sent.contains(report));

		// logged out, the report is skipped
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		sent.clear();
		Robolectric.buildService(MainService.class).create();
		// An absence can't be polled for, so a fixed 2 s wait stands in before the list is
		// checked.
		Thread.sleep(2000);
		settle();
		for (String s : sent)
			assertFalse(s, s.contains("/common/track"));
	}

	static void moveTo(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// the monitor takes a fix every 20 s
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		settle();
	}

	@Test
	public void geofencesSwitchTheRingerAndTellTheCompanion() throws Exception {
		String mate = NewsTabTest.unique("乙"), me = NewsTabTest.unique("甲");
		String myUid = NewsTabTest.signUp(me);
		String mateUid = NewsTabTest.signUp(mate);
		DataDownload mateApi = new DataDownload();
		// a companion request, accepted on the screen its push opens
		mateApi.registerJipushMessage(myUid, 1, true, 1, ResponseDialogActivity.class.getName(), new AsyncHttpResponseHandler());
		NewsTabTest.logIn(me);
		Intent request = new Intent().putExtra("isfn", true).putExtra("data", "{\"fid\":\"" + mateUid + "\",\"message\":\"结伴吗\"}");
		click(find(start(ResponseDialogActivity.class, request), "mate_response_dialog_commit"));
		// The home point is type 1 and the school point type 2, with the ringer choices below
		// keyed to these places.
		mateApi.setPoint(myUid, 1, 39.90, 116.40, "家", new AsyncHttpResponseHandler());
		mateApi.setPoint(myUid, 2, 39.95, 116.30, "学校", new AsyncHttpResponseHandler());
		settle();
		// the profiles screen's choice: automatic, silent at home, vibrate on the road
		app().getSharedPreferences("alarm_record", 0).edit().putInt("choose_profiles_type", 3).putInt("home_profiles", 3)
				.putInt("road_profiles", 2).commit();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		Configs.myInfoBean = null;
		// The fix is set before the service starts, so its first fix is at home. The fix 20 s
		// later confirms it.
		moveTo(39.9001, 116.4001);
		Robolectric.buildService(MainService.class).create();
		settle();
		moveTo(39.9001, 116.4001);
		// 39.9001, 116.4001 is about 14 m from home, so the ringer goes silent. At 39.92, about
		// 2.2 km north, it switches to vibrate.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		moveTo(39.92, 116.40);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		moveTo(39.9502, 116.3001);
		SharedPreferences mateState = app().getSharedPreferences("shouji.gexing.groups.plugin.mate.OutHomeReceiver", 0);
		// About 25 m from the school, the mate state records 3. At 39.97, about 2.2 km north of
		// the school, it records 4.
		assertEquals(3, mateState.getInt("LOCATION_TYPE", -1));
		moveTo(39.97, 116.30);
		assertEquals(4, mateState.getInt("LOCATION_TYPE", -1));

		// leaving home sent the companion a private message
		NewsTabTest.logIn(mate);
		// The leave-home message arrives as a private chat from me, seen from mate's side of that
		// chat.
		assertNotNull(NewsTabTest.bubble(NewsTabTest.chat(myUid, me), "您的结伴好友刚刚离开家"));
	}
}
