/*
 * Exercises the companion screens against the server, each test with its own pair of accounts: the
 * login gate, the map showing me and my companion, choosing a home point, finding a companion by
 * shaking, accepting a companion request through a push, sharing my place, dropping the companion,
 * and the leave-home notice. Helpers pair two accounts through DataDownload's push call, read a
 * user's message list row by row, drag a map with synthetic touches, and collect marker titles
 * from the map overlays. Which account is signed in decides who acts. Helpers such as inbox switch
 * the login, so the tests sign the right user back in before each step.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import shouji.gexing.framework.gps.RegistrationBroadcast.RegistrationGPSMonitorManager;
import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.groups.plugin.mate.frontend.adapter.OverlayTap;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.ResponseDialogActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SakeActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SakeListActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SetPointActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SettingActivity;
import shouji.gexing.groups.plugin.mate.service.DataDownload;
import shouji.gexing.groups.plugin.mate.service.MateService;
import shouji.gexing.groups.plugin.mate.service.bean.SakeUserBean;

/** Walking with a companion, from the treasure tab through the server's together module. */
public class MateTest extends AppTestSupport {
	/**
	 * Used both as the push's target screen in pair and as the gn_activity of the hand-built push
	 * payload, so both paths open the same dialog.
	 */
	private static final String RESPONSE = ResponseDialogActivity.class.getName();

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The companion map as the treasure tab opens it (its tips seen before), located. */
	private static MateActivity openMate() throws Exception {
		// The cast holds only while treasure(2) yields a MateActivity; any other screen there
		// throws ClassCastException.
		return (MateActivity) treasure(2);
	}

	/** Titles of the markers on a map. */
	private static List<String> markers(Activity a, int mapId) {
		// Every overlay is cast to OverlayTap, so any other overlay type on the map throws. Titles
		// come out in overlay order and then item order, with duplicates kept.
		List<String> out = new ArrayList<String>();
		for (Object o : ((MapView) a.findViewById(mapId)).getOverlays())
			for (OverlayItem i : ((OverlayTap) o).mGeoList)
				out.add(i.getTitle());
		return out;
	}

	/** A asks B through the app's push call, B accepts it the same way; B stays logged in. */
	private static void pair(String aEmail, String bEmail) throws Exception {
		// B signs in first only to learn B's uid. A signs in last, so the first push call below is
		// sent as A.
		String b = signIn(bEmail, "secret1");
		String a = signIn(aEmail, "secret1");
		// A's request to B is type 1, shown, and opens the response dialog when tapped.
		new DataDownload().registerJipushMessage(b, 1, true, 1, RESPONSE, new AsyncHttpResponseHandler());
		// A's request is settled before the login changes to B.
		settle();
		signIn(bEmail, "secret1");
		// B's answer goes back to A as type 2, not shown, with no screen to open.
		new DataDownload().registerJipushMessage(a, 2, false, 0, "", new AsyncHttpResponseHandler());
		settle();
	}

	/** The newest message texts in the messages tab of a user. */
	private static String inbox(String email) throws Exception {
		// This leaves the given user signed in, so callers sign the acting user in again
		// afterwards.
		signIn(email, "secret1");
		MainActivity main = start(MainActivity.class, null);
		settle();
		View list = find(main, "list");
		// The list may be a pull-to-refresh wrapper, which is unwrapped to reach the adapter view
		// that holds the rows.
		AdapterView<?> av = (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows below the
			// visible area count too. A row without a description view adds an empty line.
			View row = av.getAdapter().getView(i, null, av);
			TextView desc = (TextView) row.findViewById(R.id.main_fragement_news_item_tv_desc);
			b.append(desc == null ? "" : desc.getText()).append('\n');
		}
		// The result has one line per row, and callers only test whether it contains a message.
		return b.toString();
	}

	@Test
	public void mapShowsMeAndMyCompanionBehindTheLogin() throws Exception {
		// Logged out, the map finishes at once and sends the user to login with action "matehome".
		signOut();
		MateActivity gate = start(MateActivity.class, null);
		assertTrue(gate.isFinishing());
		Intent login = started(gate);
		assertEquals(GeXingLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("matehome", login.getStringExtra("action"));

		// B opens the map first at its own position, so the server knows where B is before A asks
		// for the companion.
		register("mate-map-b@t.example", "地图伙伴");
		located(39.91, 116.40);
		openMate(); // B's position reaches the server with the companion query
		register("mate-map-a@t.example", "看地图");
		pair("mate-map-a@t.example", "mate-map-b@t.example");
		signIn("mate-map-a@t.example", "secret1");
		// A stands 0.01° of latitude south of B on the same meridian. That is about 0.01 × 111.2
		// km ≈ 1.11 km, shown as "1.1公里".
		located(39.90, 116.40);
		MateActivity map = openMate();
		assertEquals(View.VISIBLE, map.findViewById(R.id.mate_home_map_ll_friends).getVisibility());
		assertEquals("地图伙伴", text(map, "mate_home_map_tv_nickname"));
		assertEquals("1.1公里", text(map, "mate_home_map_tv_distance"));
		List<String> titles = markers(map, R.id.mate_home_map_bmapView);
		// A's own marker is titled with its coordinates at six decimals, and the companion's
		// marker with its nickname. The list is the failure message.
		assertTrue(titles.toString(), titles.contains("39.900000, 116.400000") && titles.contains("地图伙伴"));
	}

	/** Drags a map view by (dx, dy) pixels. */
	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the view's centre. An unlaid-out view has zero size, and then the
		// gesture starts at (0, 0).
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// All three events share the down time t and are 50 ms apart: down at the centre, then
		// move and up at the offset.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void homeIsChosenOnTheMapAndMarked() throws Exception {
		register("mate-home@t.example", "定位置");
		located(39.90, 116.40);
		MateActivity map = openMate();
		click(find(map, "设置"));
		SettingActivity setting = (SettingActivity) next(map);
		settle();
		click(find(setting, "设置我的家"));
		SetPointActivity point = (SetPointActivity) next(setting);
		settle();
		// The address for the starting centre is kept, so the drag can be shown to change it.
		String centre = text(point, "mate_setpoint_tv_msg");
		drag(point.findViewById(R.id.mate_setpoint_bmapView), -80, 60);
		settle();
		String address = text(point, "mate_setpoint_tv_msg");
		assertFalse(address.equals(centre)); // the address follows the map centre

		click(find(point, "确定"));
		assertEquals("设置我的家", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		yes();
		assertEquals("设置成功!", toast());
		// SetPointActivity's result is handed back to the settings screen, which then shows the
		// chosen address.
		result(setting, point);
		assertEquals(address, text(setting, "profiles_auto_tv_home_address"));
		// On the reopened map, the home point appears as a marker titled with the same address.
		assertTrue(markers(openMate(), R.id.mate_home_map_bmapView).contains(address));
	}

	@Test
	public void companionIsFoundByShakingAndAcceptsByPush() throws Exception {
		register("mate-shake-b@t.example", "同路人");
		located(39.9001, 116.4001);
		// B's service runs once to send B's fixes and is destroyed before the login changes to A.
		MateService service = Robolectric.buildService(MateService.class).create().get(); // sends B's fixes
		settle();
		service.onDestroy();

		register("mate-shake-a@t.example", "摇一摇");
		// A's uid becomes the fid in the push B receives below.
		String a = uid();
		// B is 0.0001° north and east of A, roughly 11 m and 8.5 m, so about 14 m away.
		located(39.90, 116.40);
		MateActivity map = openMate();
		click(find(map, "设置"));
		SettingActivity setting = (SettingActivity) next(map);
		settle();
		click(find(setting, "添加结伴好友"));
		SakeActivity shake = (SakeActivity) next(setting);
		shake();
		settle();
		SakeListActivity list = (SakeListActivity) next(shake);
		ListView lv = (ListView) list.findViewById(R.id.mate_sake_list_listview);
		// If no row is named "同路人", row stays -1 and row(lv, -1) fails. If the name repeats, the
		// last match wins.
		int row = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((SakeUserBean) lv.getAdapter().getItem(i)).getNickname().equals("同路人"))
				row = i;
		row(lv, row);
		assertEquals("你确定设置 同路人 为你的结伴好友吗？", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		yes();

		// B is told by push and accepts
		signIn("mate-shake-b@t.example", "secret1");
		// The push arrives as the JPush message-received broadcast, scoped to the app's package.
		// Its payload names the response dialog, notification id 21, and data carrying A's uid and
		// the request text.
		app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app().getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"gn_type\":1,\"gn_isshow\":true,\"gn_activity\":\"" + RESPONSE
						+ "\",\"gn_title\":\"结伴而行\",\"gn_message\":\"有人想和你结伴\",\"gn_notification_id\":21,\"gn_range\":[0,0],"
						+ "\"gn_data\":{\"fid\":\"" + a + "\",\"message\":\"摇一摇 想和你结伴而行\"}}"));
		settle();
		// Firing notification 21's content intent queues the response dialog, which is then
		// launched from the started-activity queue.
		shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(21).contentIntent.send();
		ResponseDialogActivity ask = (ResponseDialogActivity) launch(shadowOf(app()).getNextStartedActivity()).get();
		assertEquals("摇一摇 想和你结伴而行", text(ask, "mate_response_dialog_msg"));
		click(find(ask, "同意"));
		settle();
		// Once B agrees, B's map names A as the companion.
		assertEquals("摇一摇", text(openMate(), "mate_home_map_tv_nickname"));
	}

	@Test
	public void companionGetsMyPlaceAndCanBeDropped() throws Exception {
		register("mate-drop-b@t.example", "老同桌");
		register("mate-drop-a@t.example", "分享者");
		pair("mate-drop-a@t.example", "mate-drop-b@t.example");
		signIn("mate-drop-a@t.example", "secret1");
		located(39.95, 116.30);
		SettingActivity setting = openSetting();
		assertEquals("老同桌", text(setting, "mate_home_bottom_nickname"));
		// The shared place reaches B's message list formatted to six decimals, as asserted below.
		click(find(setting, "mate_home_bottom_ibtn_sendMyLocation"));
		settle();
		String inbox = inbox("mate-drop-b@t.example");
		assertTrue(inbox, inbox.contains("您的结伴好友分享者现在在39.950000, 116.300000"));

		// inbox left B signed in, so A signs in again before deleting.
		signIn("mate-drop-a@t.example", "secret1");
		setting = openSetting();
		click(find(setting, "mate_home_bottom_ibtn_del"));
		assertEquals("你确定删除结伴好友 老同桌", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		yes();
		assertEquals("删除成功", toast());
		// After the deletion the "add companion" entry returns, and sharing the place only raises
		// a toast.
		assertNotNull(find(setting, "添加结伴好友"));
		click(find(setting, "mate_home_bottom_ibtn_sendMyLocation"));
		assertEquals("还没有结伴好友呢!", toast());
		// With no companion, the companion strip on the map is gone.
		assertEquals(View.GONE, openMate().findViewById(R.id.mate_home_map_ll_friends).getVisibility());
	}

	@Test
	public void leavingHomeTellsTheCompanionOnlyWhenSwitchedOn() throws Exception {
		register("mate-leave-b@t.example", "等你的人");
		register("mate-leave-a@t.example", "出门的人");
		pair("mate-leave-a@t.example", "mate-leave-b@t.example");
		signIn("mate-leave-a@t.example", "secret1");
		// The home point, type 1, is stored straight through the API at the spot where A then
		// stands.
		new DataDownload().setPoint(uid(), 1, 39.90, 116.40, "家门口", new AsyncHttpResponseHandler());
		located(39.90, 116.40);
		SettingActivity setting = openSetting(); // the map loads my home for the monitor
		// The assertion after this click shows the switch started checked, so this click turns it
		// off.
		click(find(setting, "离开家时告诉结伴好友"));
		assertFalse(((android.widget.CheckBox) find(setting, "mate_home_bottom_chk_outhome")).isChecked());
		// The monitor starts while A is at home, so the first settled fix records A as at home.
		RegistrationGPSMonitorManager.getInstance().initRegistrationGPSMonitorManager(app());
		settle(); // at home
		// 39.92 is 0.02° north, about 2.2 km from home, so this fix counts as having left.
		located(39.92, 116.40);
		nextFix(); // left home, switched off: nothing sent
		assertFalse(inbox("mate-leave-b@t.example").contains("刚刚离开家"));
		// inbox signed B in, so A signs in again and returns home; the next departure then counts
		// as a new one.
		signIn("mate-leave-a@t.example", "secret1");
		located(39.90, 116.40);
		nextFix();
		// The switch is turned back on before the second departure, which is the one B must hear
		// about.
		click(find(setting, "离开家时告诉结伴好友"));
		located(39.92, 116.40);
		nextFix();
		String inbox = inbox("mate-leave-b@t.example");
		assertTrue(inbox, inbox.contains("您的结伴好友刚刚离开家"));
	}

	/** Lets the 20 s location scan take the next fix and its answers arrive. */
	private static void nextFix() throws Exception {
		// The main looper is advanced by the monitor's 20 s interval, so exactly one new scan
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		settle();
	}

	/**
	 * This returns the settings screen reached from a freshly opened map, once its data has
	 * settled.
	 */
	private static SettingActivity openSetting() throws Exception {
		MateActivity map = openMate();
		click(find(map, "设置"));
		SettingActivity setting = (SettingActivity) next(map);
		settle();
		return setting;
	}
}
