/*
 * Runs the visit plugin against the location set by located(). The map shows a "my position"
 * marker, posts written from its write button show as further markers, and tapping a post opens
 * its page and the detail of a reply. items gathers the overlay items of every overlay on the map
 * view, markers keeps their titles, post goes through the compose screen and then pauses and
 * resumes the map, and tapPost touches the second marker point. A third test drives VisitService
 * directly and watches its store of unsent fixes empty once connectivity returns.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;

import shouji.gexing.framework.gps.bean.GPSLocation;
import shouji.gexing.framework.gps.dao.GPSDaoHelper;
import shouji.gexing.groups.plugin.visit.frontend.adapter.OverlayTap;
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitActivity;
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitDetailActivity;
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitListActivity;
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitSendMsgActivity;
import shouji.gexing.groups.plugin.visit.service.VisitService;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;
import shouji.gexing.groups.plugin.visit.service.bean.MyOverlayItem;

/** "I was here" posts on the map (started by intent: nothing in the code opens it), through the conversation module. */
public class VisitTest extends AppTestSupport {

	private static List<MyOverlayItem> items(VisitActivity map) {
		List<MyOverlayItem> out = new ArrayList<MyOverlayItem>();
		for (Object o : ((MapView) map.findViewById(R.id.visit_mapoverlay_msg_map_bmapview)).getOverlays())
			out.addAll(((OverlayTap) o).mGeoList);
		return out;
	}

	private static List<String> markers(VisitActivity map) {
		List<String> out = new ArrayList<String>();
		for (MyOverlayItem i : items(map))
			out.add(i.getTitle());
		return out;
	}

	/** Writes a post here from the map's write button; back on the map, it reloads. */
	private static void post(ActivityController<VisitActivity> map, String content) throws Exception {
		click(find(map.get(), "写一游"));
		VisitSendMsgActivity send = (VisitSendMsgActivity) next(map.get());
		type(send, "visit_sendvisit_msg_et_content", content);
		click(find(send, "发送"));
		settle();
		assertTrue(send.isFinishing());
		// The map reloads on resume, which picks up the post just sent.
		map.pause().resume();
		settle();
	}

	/** Touches my post's marker (after my position's) on the map. */
	private static void tapPost(VisitActivity map) throws Exception {
		MapView v = (MapView) map.findViewById(R.id.visit_mapoverlay_msg_map_bmapview);
		// Marker point 0 is my position, so point 1 is the first post.
		touch(v, v.markerPoints().get(1).x, v.markerPoints().get(1).y);
	}

	@Test
	public void postWrittenHereShowsOnTheMapAndOpensItsPage() throws Exception {
		String uid = register("visit-map@t.example", "游客");
		located(31.23, 121.47);
		ActivityController<VisitActivity> map = Robolectric.buildActivity(VisitActivity.class).setup();
		settle();
		// Before any post, the only marker is the user's position.
		assertEquals(Arrays.asList("我的位置"), markers(map.get()));

		// The empty post is refused and adds no marker, though the compose screen still finishes,
		// as post asserts.
		post(map, ""); // an empty post is refused
		assertEquals(Arrays.asList("我的位置"), markers(map.get()));

		click(find(map.get(), "写一游"));
		VisitSendMsgActivity send = (VisitSendMsgActivity) next(map.get());
		assertEquals("到", text(send, "visit_sendvisit_msg_tv_title"));
		// The spinner offers the current fix, formatted with six decimals, as the place.
		assertEquals("31.230000, 121.470000", ((Spinner) find(send, "visit_sendvisit_msg_spinner")).getSelectedItem());
		// Closed unsent so that the next post starts from a fresh compose screen.
		send.finish();
		post(map, "外滩的风很大");
		// A post's marker title wraps its place in 到…一游.
		assertEquals(Arrays.asList("我的位置", "到31.230000, 121.470000一游"), markers(map.get()));

		tapPost(map.get());
		VisitListActivity page = (VisitListActivity) next(map.get());
		settle();
		assertEquals("到31.230000, 121.470000一游", text(page, "visit_list_detail_tv_title"));
		// The page shows the author's uid in the name field.
		assertEquals(uid, text(page, "visit_list_detail_tv_name"));
	}

	@Test
	public void repliesAreListedAndOpenInDetail() throws Exception {
		String uid = register("visit-reply@t.example", "回复者");
		located(22.54, 114.06);
		ActivityController<VisitActivity> map = Robolectric.buildActivity(VisitActivity.class).setup();
		settle();
		post(map, "深圳湾");
		// Item 1 is the post just written; its tid is what the reply refers to.
		String tid = items(map.get()).get(1).getUser().getTid();

		// nothing in the app offers a reply: the compose screen, started by intent, replies to the post
		ConversationBean reply = new Gson().fromJson("{\"rid\":" + tid + ",\"latitude\":22.54,\"longitude\":114.06,\"pointname\":\"深圳湾\",\"title\":\"深圳湾\"}",
				ConversationBean.class);
		VisitSendMsgActivity send = start(VisitSendMsgActivity.class, new Intent().putExtra("params", reply));
		type(send, "visit_sendvisit_msg_et_content", "我也来过");
		click(find(send, "发送"));
		settle();
		map.pause().resume();
		settle();
		// Only my position and the post remain, after the reply has been sent and the map
		// reloaded.
		assertEquals(2, markers(map.get()).size()); // replies are no markers

		tapPost(map.get());
		VisitListActivity page = (VisitListActivity) next(map.get());
		settle();
		// Tapping the first reply row opens its detail screen.
		row(page.findViewById(R.id.visit_detail_lv_listview), 0);
		VisitDetailActivity detail = (VisitDetailActivity) next(page);
		assertEquals("到深圳湾一游", text(detail, "visit_detail_tv_title"));
		assertEquals(uid, text(detail, "visit_detail_tv_name"));
		assertEquals("我也来过", text(detail, "visit_detail_tv_msg"));
	}

	@Test
	public void serviceSendsFixesAndResendsThemWhenOnlineAgain() throws Exception {
		String uid = register("visit-service@t.example", "定位服务");
		located(30.66, 104.06);
		// create() starts the service, which stores and sends the current fix.
		VisitService service = Robolectric.buildService(VisitService.class).create().get();
		settle();
		GPSDaoHelper dao = new GPSDaoHelper(service);
		// The last stored fix is the one set by located, and nothing is left unsent.
		assertEquals("30.66", dao.getLastGpsLocation().getLatitude());
		assertEquals(0, dao.getUnSendGpsLocationList().size());

		GPSLocation offline = new GPSLocation(); // a fix kept while there was no network
		offline.setUid(uid);
		offline.setLatitude("30.67");
		offline.setLongitude("104.07");
		// A fix added this way counts as unsent until the service sends it.
		dao.addGpsLocation(offline);
		assertEquals(1, dao.getUnSendGpsLocationList().size());
		// A connectivity broadcast makes the service send the stored fixes, emptying the unsent
		// list.
		service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(0, dao.getUnSendGpsLocationList().size());
		// The service is built without a destroy step on its controller, so onDestroy is called by
		// hand.
		service.onDestroy();
	}
}
