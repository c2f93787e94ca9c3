/*
 * Shows a Baidu map with markers for the user's own position, their home and school, and one
 * nearby friend. onCreate checks login, makes sure the application-wide map manager exists, builds
 * the views and starts a GPS task. Each fix updates the coordinate fields and the static Configs
 * values, asks the server for the friend at most once per 20000 ms, and rebuilds the markers.
 * onResume fetches the user's own profile and the friend again. Both responses store their beans
 * in fields and call resetOverLays, which redraws every marker from the current fields and
 * mGeoList.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import shouji.gexing.framework.gps.Configs;
import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.frontend.adapter.OverlayTap;
import shouji.gexing.groups.plugin.mate.service.DrawBitmap;
import shouji.gexing.groups.plugin.mate.service.bean.MyBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendResultBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyInfoResultBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyOverlayItem;
import shouji.gexing.groups.plugin.mate.service.bean.MyPointBean;
import shouji.gexing.groups.plugin.mate.service.interfaceconfig.MateInterfaceEnumerate;

public class MateActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private Button ibtnMyPosition,ibtnSetting;
	private MyOverlayItem myItem=null;
	/**
	 * Friend markers read by resetOverLays; showPoint empties it on each successful friend
	 * response and refreshFriend refills it only once the friend's avatar has loaded.
	 */
	public List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();
	private DrawBitmap drawBitmap = new DrawBitmap();
	
	/**
	 * Position in microdegrees (degrees × 1E6) as GeoPoint expects, e.g. 39.915123 becomes
	 * 39915123; 0 until the first fix arrives.
	 */
	private int cLat = 0;
	private int cLon = 0;
	private String curAddress = "";
	/**
	 * Last fix in plain degrees; while both are 0.0, showPoint sends no friend request.
	 */
	private double double_lat = 0.0;
	private double double_lon = 0.0;
	/**
	 * 120000 ms; TASK_PERIOD/6 = 20000 ms is both the GPS scan span and the minimum gap between
	 * friend lookups.
	 */
	private final int TASK_PERIOD = 2*60*1000;
	private int zoom = 15;
	private GPSTask gpsTask = null;
	private Timer  timer = new Timer();
	/**
	 * Lets the first overlay rebuild that has a non-zero position center the map once, after which
	 * centering needs isReset.
	 */
	private boolean isFirst = true;
	/**
	 * Time of the last friend lookup; starting at 0 makes the first fix trigger a lookup at once.
	 */
	private long time =0;
	private LinearLayout llFriendsList;
	private TextView tvFriendName,tvDistance;
	private ImageView ivFriendheader;
	
	private MyFriendBean myFriendBean;
	private MyBean myBean;
	
	protected String nickname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.mate_home_map);
		
		// Without a uid the user is sent to the login screen with the "matehome" tag and this
		// screen is finished.
		if(getUID()==null || "".equals(getUID()))
		{
			doLogin("matehome");
			finish();
		}
		GeXingApplication app = (GeXingApplication)this.getApplication();
    	// The map manager lives on the application and is created only once, then reused, because
    	// initListener registers the map listener against it.
    	if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);
            app.mBMapManager
                    .init("YOUR_BAIDU_MAP_KEY",
                            new GeXingApplication.MyGeneralListener());
    	}
    	
		context = this;
		initView();
		initListener();
	}
	
	private void initView()
	{
		mMapView = (MapView) findViewById(R.id.mate_home_map_bmapView);
		llFriendsList = (LinearLayout) findViewById(R.id.mate_home_map_ll_friends);
		ivFriendheader = (ImageView) findViewById(R.id.mate_home_map_iv_head);
		tvFriendName =(TextView) findViewById(R.id.mate_home_map_tv_nickname);
		tvDistance = (TextView) findViewById(R.id.mate_home_map_tv_distance);
		
		llFriendsList.setVisibility(View.GONE);
		ibtnMyPosition = (Button) findViewById(R.id.mate_home_map_ibtn_myposition);
		ibtnSetting = (Button) findViewById(R.id.mate_home_map_ibtn_mysetting);

		mMapController = mMapView.getController();
		mMapController.setZoom(zoom);
		mMapController.enableClick(true);
		mMapView.setLongClickable(true);
		mMapView.setDoubleClickZooming(true);
		
		mMapView.setLongClickable(true);
		mMapView.setDoubleClickZooming(true);
		
		// GPS keeps running (no auto-stop) and scans every 20000 ms; onPause stops it and onResume
		// starts it again.
		gpsTask = new GPSTask(context,false);
		gpsTask.setIsAutoStop(false);
		gpsTask.setScanSpan(TASK_PERIOD/6);
		gpsTask.startGPS();
	}
	
	private void initListener()
	{
		MyMKMapViewListener search = new MyMKMapViewListener();
		mMapView.regMapViewListener(GeXingApplication.getInstance().mBMapManager,search);
		ibtnMyPosition.setOnClickListener(this);
		ibtnSetting.setOnClickListener(this);
		MyGPSCallBack myGpsCallBack = new MyGPSCallBack();
		gpsTask.addLocationLister(myGpsCallBack);
	}


	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		if(gpsTask!=null)
		{
			gpsTask.stopGPS();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login is checked again here since the user may come back after logging out; each return
		// refetches the profile and, if a fix exists, the friend.
		if(getUID()!=null && !"".equals(getUID()))
		{
			if(gpsTask!=null)
			{
				gpsTask.startGPS();
			}
			initData();
			showPoint();
		}else
		{
			doLogin("matehome");
			finish();
		}
		
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	

	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(mMapView!=null)
		{
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(mMapView!=null)
		{
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if(gpsTask!=null)
		{
			gpsTask.stopGPS();
		}
		if (mMapView != null) {
			mMapView.destroy();
		}
		if(timer!=null)
			timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.mate_home_map_ibtn_myposition:
			// Recenters on the last fix at the default zoom; before any fix this is the point (0,
			// 0).
			mMapController.setZoom(zoom);
			mMapView.getController().setCenter(new GeoPoint(cLat, cLon));
			break;
		case R.id.mate_home_map_ibtn_mysetting:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			// Any of these three values can still be null if the matching server response has not
			// arrived or failed.
			intent.putExtra("friendbean", myFriendBean);
			intent.putExtra("nickname", nickname);
			intent.putExtra("myinfo", myBean);
			startActivity(intent);
			overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
			break;
		}
	}
	
	private void initData()
	{
		if(!"".equals(getUID()))
		{
			String url = MateInterfaceEnumerate.GEXING_APP_GET_MY_INFO.toUrlString();
			RequestParams params = new RequestParams();
			params.put("uid",  getUID());
			DebugUtils.syso("查询个人："+AsyncHttpClient.getUrlWithQueryString(url, params));
			MainRestClient.get(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					
					MyInfoResultBean infoResult = null;
					Gson gson =new Gson();
					try {
						infoResult = gson.fromJson(content, new TypeToken<MyInfoResultBean>(){}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					
					// A parse error or a response without data leaves myBean, nickname and the
					// markers unchanged.
					if(infoResult ==null || infoResult.getData()==null)
					{
						return;
					}
					myBean = infoResult.getData();
					// The profile is also stored statically in Configs so other screens can read
					// it.
					Configs.myInfoBean = myBean;
					nickname = myBean.getUser().getNickname();
					// Redraws so the home and school markers from the new profile appear.
					resetOverLays(false);
					
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onFailure(Throwable throwable, String content) {
					super.onFailure(throwable, content);
				}
			});
		}

	}

	private void showPoint() {
		// Needs a fix; when none exists yet, the GPS callback calls this again once coordinates
		// arrive.
		if(!"".equals(getUID()) && (double_lat!=0.0 || double_lon!=0.0))
		{
			String url = MateInterfaceEnumerate.GEXING_APP_FIND_MYFRIENDS.toUrlString();
			RequestParams params = new RequestParams();
			params.put("latitude", ""+double_lat);
			params.put("longitude", ""+double_lon);
			params.put("uid", getUID());
			DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(url, params));
			MainRestClient.get(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					
					DebugUtils.syso("好友信息："+content);
					MyFriendResultBean myFriendResultBean = null;
					Gson gson = new Gson();
					try {
						myFriendResultBean  = gson.fromJson(content, new TypeToken<MyFriendResultBean>(){}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if(myFriendResultBean == null || myFriendResultBean.getData()==null)
					{
						llFriendsList.setVisibility(View.GONE);
						return;
					}
					// The old friend marker is dropped here; a new one is added only when the
					// avatar finishes loading, so none shows if the friend has no avatar or it
					// fails to load.
					mGeoList.clear();
					myFriendBean = myFriendResultBean.getData();
					llFriendsList.setVisibility(View.VISIBLE);
					refreshFriend();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onFailure(Throwable throwable, String content) {
					super.onFailure(throwable, content);
					// A failed request only hides the friend panel; markers already in mGeoList
					// stay on the map.
					llFriendsList.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void refreshFriend()
	{
		if(myFriendBean==null || myFriendBean.getF_avatar()==null)
		{
			ivFriendheader.setImageBitmap(null);
		}else
		{
			// Degrees to microdegrees by a truncating cast, e.g. 116.3974639 × 1E6 = 116397463.9
			// becomes 116397463.
			final int latitude = (int) (myFriendBean.getLatitude() * 1E6);
			final int longitude = (int) (myFriendBean.getLongitude() * 1E6);
			
			DebugUtils.syso(myFriendBean.getF_avatar());
			ImageLoader.getInstance().displayImage(myFriendBean.getF_avatar(), ivFriendheader,new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
		        MyOverlayItem item = new MyOverlayItem(new GeoPoint(latitude,longitude), myFriendBean.getF_nickname(), myFriendBean.getF_nickname());
		        
		        BitmapDrawable draw = (BitmapDrawable)  (getResources().getDrawable(R.drawable.main_mate_my_myfriend));
		        
				// The friend marker is the framed marker drawable combined with the loaded avatar.
				item.setMarker(drawBitmap.createDotByBitmap(draw.getBitmap(), loadedImage));
				mGeoList.add(item);
				tvFriendName.setText(myFriendBean.getF_nickname());
				tvDistance.setText(myFriendBean.getDistance());
				resetOverLays(false);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}});
		}
	
	}

	/**
	 * Rebuilds all markers into one new OverlayTap in the order own position, school, home, then
	 * every friend in mGeoList, replacing whatever overlays the map held. If clearing the old
	 * overlays throws, nothing is redrawn. isReset forces the map to recenter on the own position.
	 */
	private void resetOverLays(boolean isReset) {
		try{
			if (mMapView != null && mMapView.getOverlays() != null) {
				mMapView.getOverlays().clear();
			}
		}catch(Exception e){
			return;
		}
		Drawable marker = getResources().getDrawable(R.drawable.main_mate_my);
		OverlayTap ov = new OverlayTap(1,marker, this,mMapView,mMapController);
		// The own marker is rebuilt each time from cLat, cLon and curAddress, so it follows the
		// latest fix.
		myItem = new MyOverlayItem(new GeoPoint(cLat, cLon), curAddress,
				curAddress);
		myItem.setMarker(marker);
		ov.addItem(myItem);
		if(this.myBean!=null)
		{
			MyPointBean  myschool =  myBean.getMyschool();
			if(myschool!=null)
			{
				MyOverlayItem myschoolitem = new MyOverlayItem(new GeoPoint((int) (myschool.getLatitude() * 1E6), (int) (myschool.getLongitude() * 1E6)), myschool.getDes(), myschool.getDes());
				myschoolitem.setMarker(getResources().getDrawable(R.drawable.mate_myschool));
				ov.addItem(myschoolitem);
			}
			MyPointBean  myhome = myBean.getMyhome();
			if(myhome!=null)
			{
				
				int home_lat = (int) (myhome.getLatitude() * 1E6);
				int home_lon = (int) (myhome.getLongitude() * 1E6);
				MyOverlayItem myhomeitem = new MyOverlayItem(new GeoPoint(home_lat, home_lon), myhome.getDes(), myhome.getDes());
				myhomeitem.setMarker(getResources().getDrawable(R.drawable.mate_home));
				ov.addItem(myhomeitem);
			}
		}
		
		for (int i = 0; i < mGeoList.size(); ++i) {
			DebugUtils.syso("添加成功好友："+mGeoList.get(0).getTitle());
			DebugUtils.syso("添加成功好友："+mGeoList.get(0).getPoint().getLatitudeE6());
			DebugUtils.syso("添加成功好友："+mGeoList.get(0).getPoint().getLongitudeE6());
			
			ov.addItem(mGeoList.get(i));
		}

		if (mMapView != null && mMapView.getOverlays() != null) {
			mMapView.getOverlays().add(ov);
			mMapView.refresh();
			
			// Centering happens only when forced or on the first rebuild, and only when both
			// coordinates are non-zero, so a rebuild before any fix leaves isFirst set.
			if(isReset || isFirst)
			{
				if(cLat!=0 && cLon!=0)
				{
					isFirst = false;
					mMapController.setZoom(zoom);
					mMapView.getController().setCenter(new GeoPoint(cLat, cLon));
				}
			}
		}
	}

	/**
	 * Tapping a point of interest toasts its text; a null POI toasts an empty string.
	 */
	class MyMKMapViewListener implements MKMapViewListener {
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			String title = "";
			if (mapPoiInfo != null) {
				title = mapPoiInfo.strText;
			}
			toast(title);
		}

		@Override
		public void onMapMoveFinish() {

		}
	}
	
	
	class MyGPSCallBack implements IGpsCallBack
	{

		@Override
		public void getLocation(BDLocation location) {
			if(location==null)
			{
				return;
			}
			// The raw degrees are also written into Configs so other screens can read the latest
			// position and address.
			double_lat = (location.getLatitude());//GPS定位获得原始经纬度
			double_lon = (location.getLongitude());
			curAddress = (location.getAddrStr());
			Configs.latitude = double_lat;
			Configs.longitude = double_lon;	
			Configs.MYADDRESS = location.getAddrStr();
			DecimalFormat decimalFormat = new DecimalFormat("0");
			// DecimalFormat "0" rounds to a whole number before parsing, e.g. 39.9151237 gives
			// 39915123.7 and then 39915124; values of at most 180 degrees stay well inside int
			// range.
			cLat = Integer.parseInt(decimalFormat.format(double_lat * 1E6));
			cLon = Integer.parseInt(decimalFormat.format(double_lon * 1E6));
			
			// Throttles friend lookups to at most one per 20000 ms, however often fixes arrive.
			if(System.currentTimeMillis() - time >TASK_PERIOD/6)
			{
				showPoint();
				time = System.currentTimeMillis();
			}
			
			//如果我的标志不存在 初始化
			if(myItem==null)
			{
				// Used while no overlay rebuild has yet made the own marker: the map animates to
				// the fix and the forced rebuild centers it there.
				GeoPoint point = new GeoPoint(cLat, cLon);
				myItem = new MyOverlayItem(point, curAddress,	curAddress);
				mMapController.animateTo(point);
				resetOverLays(true);
			}else
			{
				// Later fixes move the marker and redraw without recentering, so the map stays
				// where the user has panned it.
				myItem.getPoint().setLatitudeE6(cLat);
				myItem.getPoint().setLongitudeE6(cLon);
				resetOverLays(false);
			}
		}

		@Override
		public void notifyLocation(BDLocation location, float distance) {
			// 移动的距离
			
		}

		@Override
		public void receivePoi(BDLocation poiLocation) {
			
		}

		@Override
		public void positionFail() {
	
		}
	}

	
	

}
