/*
 * Shows a Baidu map around the device's position, with a marker for each post the server reports
 * within RADIUS of it. GPSTask callbacks store the latest fix in lat, lon and address. The first
 * fix centres the map, and every fix calls loadPoints, which fetches posts, replaces list and
 * rebuilds the overlay in resetOverlays. located guards the actions that need a position:
 * re-centring, composing a post, and reloading in onResume. The map view and GPS follow the
 * activity: resumed in onResume, paused and stopped in onPause, released in onDestroy.
 */
package shouji.gexing.groups.plugin.visit.frontend.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.visit.frontend.adapter.OverlayTap;
import shouji.gexing.groups.plugin.visit.service.DataDownload;
import shouji.gexing.groups.plugin.visit.service.DrawBitmap;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;
import shouji.gexing.groups.plugin.visit.service.bean.MyOverlayItem;

/**
 * 到此一游 地图: my position and the posts near it. Tapping a post's marker opens VisitListActivity
 * (OverlayTap); the write button composes a post here in VisitSendMsgActivity.
 */
public class VisitActivity extends Activity implements View.OnClickListener {
	/** 附近的半径 **/
	private static final int RADIUS = 5000;
	/** 是否可以点击操作 **/
	public boolean isClick = true;
	private MapView mMapView;
	private MapController mMapController;
	private GPSTask gpsTask;
	/**
	 * Its getConversationList makes the nearby-posts request.
	 */
	private DataDownload dataDownload = new DataDownload();
	/**
	 * Draws a post's title onto a copy of the marker bitmap.
	 */
	private DrawBitmap drawBitmap = new DrawBitmap();
	/** 附近的到 **/
	private ArrayList<ConversationBean> list = new ArrayList<ConversationBean>();
	/** 最近一次定位 (度); located stays false until the first fix **/
	private double lat, lon;
	private String address;
	private boolean located = false;
	/**
	 * The zoom level used at start and again when the map is re-centred on me.
	 */
	private int zoom = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager must exist before the MapView is inflated.
		GeXingApplication app = (GeXingApplication) getApplication();
		// Created once and kept on the application, so later map screens reuse the same manager.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new GeXingApplication.MyGeneralListener());
		}
		setContentView(R.layout.visit_mapoverlay);
		mMapView = (MapView) findViewById(R.id.visit_mapoverlay_msg_map_bmapview);
		mMapController = mMapView.getController();
		mMapController.setZoom(zoom);
		mMapController.enableClick(true);
		findViewById(R.id.visit_home_ll_back).setOnClickListener(this);
		findViewById(R.id.visit_home_iv_sendmsg).setOnClickListener(this);
		findViewById(R.id.visit_home_map_ibtn_myposition).setOnClickListener(this);

		gpsTask = new GPSTask(this, false);
		gpsTask.setIsAutoStop(false);
		// Each fix delivered to getLocation reloads posts, so this span also sets how often the
		// server is asked.
		gpsTask.setScanSpan(20000);
		gpsTask.addLocationLister(new IGpsCallBack() {
			@Override
			public void getLocation(BDLocation location) {
				if (location == null) {
					// A null fix is dropped, and the last known position stays in use.
					return;
				}
				lat = location.getLatitude();
				lon = location.getLongitude();
				address = location.getAddrStr();
				// Only the first fix moves the map, so later fixes do not pull it away from where
				// the user has panned.
				if (!located) {
					located = true;
					mMapController.setCenter(toPoint(lat, lon));
				}
				loadPoints();
			}

			@Override
			public void receivePoi(BDLocation poiLocation) {
			}

			@Override
			public void notifyLocation(BDLocation location, float distance) {
			}

			@Override
			public void positionFail() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Paired with stopGPS in onPause, so locating runs only while the screen is visible.
		gpsTask.startGPS();
		// Back from composing: reload so a new post shows.
		if (located) {
			loadPoints();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		gpsTask.stopGPS();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stopped again in case the activity is destroyed without a pause in between.
		gpsTask.stopGPS();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_home_ll_back:
			finish();
			break;
		case R.id.visit_home_map_ibtn_myposition:
			// Before the first fix there is no position to return to, so the button does nothing.
			if (located) {
				mMapController.setZoom(zoom);
				mMapController.setCenter(toPoint(lat, lon));
			}
			break;
		case R.id.visit_home_iv_sendmsg:
			if (!located) {
				Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
				break;
			}
			// The new post is at my position; its place name is the current address.
			String place = (address == null || address.length() == 0) ? "这里" : address;
			ConversationBean item = new ConversationBean();
			item.setLatitude(lat);
			item.setLongitude(lon);
			item.setPointname(place);
			item.setTitle(place);
			Intent intent = new Intent(this, VisitSendMsgActivity.class);
			// ConversationBean is Serializable, so it travels as an extra; VisitSendMsgActivity
			// reads it as "params".
			intent.putExtra("params", item);
			startActivity(intent);
			break;
		}
	}

	/** 获取附近的到, data: [ConversationBean…] **/
	private void loadPoints() {
		dataDownload.getConversationList(RADIUS, lat, lon, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					ArrayList<ConversationBean> data = new Gson().fromJson(new JSONObject(content).getString("data"),
							new TypeToken<ArrayList<ConversationBean>>() {}.getType());
					// A null result from Gson becomes an empty list. On a JSON or Gson parse
					// error, the previous list stays and is redrawn.
					list = data == null ? new ArrayList<ConversationBean>() : data;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				resetOverlays();
			}
		});
	}

	/** 重画: my marker first, then one labelled marker per post **/
	private void resetOverlays() {
		// Clearing first keeps markers from piling up across repeated fixes.
		mMapView.getOverlays().clear();
		// The default marker for items that do not set their own.
		OverlayTap ov = new OverlayTap(getResources().getDrawable(R.drawable.visit_point_other), this, mMapView, mMapController);
		// My own marker is added first, with my address as its snippet.
		MyOverlayItem me = new MyOverlayItem(toPoint(lat, lon), "我的位置", address);
		me.setMarker(getResources().getDrawable(R.drawable.visit_point_me));
		ov.addItem(me);
		Bitmap other = ((BitmapDrawable) getResources().getDrawable(R.drawable.visit_point_other)).getBitmap();
		for (ConversationBean bean : list) {
			MyOverlayItem item = new MyOverlayItem(toPoint(bean.getLatitude(), bean.getLongitude()), bean.getTitle(), bean.getPointname());
			// A null title is replaced by "", so the drawing call always gets a string.
			item.setMarker(drawBitmap.createDotByBitmap(other, bean.getTitle() == null ? "" : bean.getTitle()));
			// Attaches the post to its marker, so OverlayTap has the post to open when the marker
			// is tapped.
			item.setUser(bean);
			ov.addItem(item);
		}
		mMapView.getOverlays().add(ov);
		// The map does not redraw overlay changes until refresh is called.
		mMapView.refresh();
	}

	private GeoPoint toPoint(double latitude, double longitude) {
		// GeoPoint takes whole microdegrees: for example, 39.915 becomes 39915000. The cast
		// truncates toward zero.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
