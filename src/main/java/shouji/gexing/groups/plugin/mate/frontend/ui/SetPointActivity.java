/*
 * Lets the user set their home (type 1) or school (any other type) by panning a Baidu map. The map
 * centre is the chosen point. Whenever the map stops moving, the centre is reverse-geocoded and
 * the address goes into currentAddress and the message view. The commit button confirms that
 * centre and sends it to the server. On success, the updated MyBean is returned to the caller with
 * the type as the result code. A GPS task keeps cLat/cLon current so the "my position" button can
 * recentre the map.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.Date;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.service.bean.MyBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyOverlayItem;
import shouji.gexing.groups.plugin.mate.service.bean.MyPointBean;
import shouji.gexing.groups.plugin.mate.service.interfaceconfig.MateInterfaceEnumerate;

/**设置家或学校**/
public class SetPointActivity extends BaseActivity implements View.OnClickListener{
	
	/** 地图对象 **/
	private MapView mMapView = null;
	/** 地图操控者 **/
	private MapController mMapController = null;
	/** 是否可以点击操作 **/
	public boolean isClick = true;
	/** mkSearch **/
	private MKSearch mkSearch;
	/** 我的气球标记 **/
	private MyOverlayItem myItem = null;
	/** geExing全局变量 **/
	private GeXingApplication app;
	/** 纬度*1E6 **/
	private int cLat = 0;
	/** 经度*1E6 **/
	private int cLon = 0;
	/** 纬度 **/
	private double double_lat = 0;
	/** 经度  **/
	private double double_lon = 0;
	/** 地图缩放等级 **/
	private int zoom = 15;
	/** GPSTask **/
	private GPSTask gpsTask = null;
	/** 定位到我的位置 **/
	private Button btnMyPosition;
	/** 消息提示 **/
	private TextView tvMsg;
	/** 上下文对象 **/
	private Context context;
	/** 用户信息 **/
	protected String uid;
	/** 要提交的位置描述 **/
	public String currentAddress;
	/** 提交按钮 **/
	private Button btnCommit;
	/** 设置类型  type=1家  2学校**/
	private int type;
	/** 我的描述 **/
	private String mypoint = "我的家";
	private MyBean myinfo;
	/** 提示框 **/
	private Dialog dialog;
	/** 标记 **/
	private ImageView show_tag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.mate_setpoint);
		app = (GeXingApplication) this.getApplication();
		// A single BMapManager is shared through the application object and created only the first
		// time. It must exist before initListener registers the map listener and initialises
		// MKSearch with it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new GeXingApplication.MyGeneralListener());
		}
		context = this;
		uid = getIntent().getStringExtra("uid");
		// When the caller gives no type, the default of 1 treats the point as home.
		type = getIntent().getIntExtra("type", 1);
		myinfo =  (MyBean) getIntent().getSerializableExtra("myinfo");
		// init must run before the type branch, because it assigns show_tag, mMapController and
		// tvMsg, which that branch uses.
		init();
		if(type==1){
			mypoint = "家";
			show_tag.setImageResource(R.drawable.mate_home);
			if(myinfo!=null&&myinfo.getMyhome()!=null){
				double_lat = myinfo.getMyhome().getLatitude();
				double_lon = myinfo.getMyhome().getLongitude();
				// Degrees are converted to the map's integer micro-degrees: the pattern "0" rounds
				// to a whole number, which is then parsed to an int. For example, 39.915123
				// becomes 39915123.
				cLat = Integer.parseInt(new DecimalFormat("0").format(double_lat*1E6));
				cLon = Integer.parseInt(new DecimalFormat("0").format(double_lon*1E6));
				mMapController.setCenter(new GeoPoint(cLat, cLon));
				// The stored description is shown straight away. The first reverse-geocode result
				// from initListener replaces it.
				tvMsg.setText(myinfo.getMyhome().getDes());
			}
		}else{
			mypoint = "学校";
			show_tag.setImageResource(R.drawable.main_mate_myschool);
			if(myinfo!=null&&myinfo.getMyschool()!=null){
				double_lat = myinfo.getMyschool().getLatitude();
				double_lon = myinfo.getMyschool().getLongitude();
				cLat = Integer.parseInt(new DecimalFormat("0").format(double_lat*1E6));
				cLon = Integer.parseInt(new DecimalFormat("0").format(double_lon*1E6));
				mMapController.setCenter(new GeoPoint(cLat, cLon));
				tvMsg.setText(myinfo.getMyschool().getDes());
			}
		}
		// Listeners are registered after the map is centred, so the first reverse geocode works on
		// the stored point rather than on the default centre.
		initListener();
	}
	
	private void init(){
		mMapView = (MapView) findViewById(R.id.mate_setpoint_bmapView);
		btnMyPosition = (Button)findViewById(R.id.mate_setpoint_btn_myposition);
		tvMsg = (TextView)findViewById(R.id.mate_setpoint_tv_msg);
		btnCommit = (Button)findViewById(R.id.mate_setpoint_btn_commit);
		show_tag =  (ImageView) this.findViewById(R.id.show_tag);
		mMapView.setLongClickable(true);
		mMapView.setDoubleClickZooming(true);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(zoom);
		mMapController.enableClick(true);
		mkSearch = new MKSearch();
		// The GPS task starts here and keeps reporting fixes to MyGPSCallBack until onDestroy
		// stops it.
		gpsTask = new GPSTask(getApplicationContext(), false);
		gpsTask.setIsAutoStop(true);
		gpsTask.setScanSpan(20000);
		gpsTask.startGPS();
	}
	
	@SuppressLint("NewApi")
	private void initListener(){
		/** 注册地图事件 **/
		mMapView.regMapViewListener(app.mBMapManager, new MyMKMapViewListener());
		mkSearch.init(app.mBMapManager, new MyMKSearchListener());
		// Geocodes the starting centre once, so currentAddress is filled before the user has moved
		// the map.
		mkSearch.reverseGeocode(mMapView.getMapCenter());
		btnMyPosition.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		gpsTask.addLocationLister(new MyGPSCallBack());
	}
	
	/** 点击当前位置弹出框 **/
	public void clickPoint(final GeoPoint geo,String address){
		// The dialog captures the point and address at the moment it is opened. Choosing the
		// negative button only closes it, so the user can pan again.
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle("设置我的"+mypoint)
		.setMessage("确定设置以下位置为你的"+mypoint+"\n"+address)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Converts micro-degrees back to degrees by dividing by 1E6. For example, 39915123
				// becomes 39.915123.
				setMyPoint(uid,geo.getLatitudeE6()/1E6, geo.getLongitudeE6()/1E6);
			}
		})
		.setNegativeButton("重选", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.create();
		dialog.show();
	}

	/**
	 * 
	 * @Description: 设置我的位置
	 * @param uid
	 * @param latitude
	 * @param longitude
	 */
	private void setMyPoint(String uid,final double latitude,final double longitude){
		String url = MateInterfaceEnumerate.GEXING_APP_SET_POINT.toUrlString();
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type+"");
		params.put("latitude", latitude+"");
		params.put("longitude", longitude+"");
		// currentAddress is the last reverse-geocoded address. Because of the string
		// concatenation, a null address is sent as the text "null".
		params.put("desc", currentAddress+"");
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(url, params));
		// The dialog is stored in a field so that onFinish can close it after either outcome.
		dialog = getDialog();
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFinish() {
				super.onFinish();
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				toast("设置成功!");
				Intent inent = new Intent();
				// If the caller passed no MyBean, a new one is created so the result always
				// carries one.
				if(myinfo==null)
					myinfo = new MyBean();
				if(type==1){
					// Only the slot matching type is updated, creating its MyPointBean if absent.
					// The other slot keeps whatever the caller passed.
					MyPointBean myPointBean = myinfo.getMyhome();
					if(myPointBean==null){
						myPointBean = new MyPointBean();
					}
					// The timestamp is the device's current time in "yyyy-MM-dd HH:mm:ss" form.
					myPointBean.setAddtime(TimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
					myPointBean.setDes(currentAddress);
					myPointBean.setType(type);
					myPointBean.setLatitude(latitude);
					myPointBean.setLongitude(longitude);
					myinfo.setMyhome(myPointBean);
				}else{
					MyPointBean myPointBean = myinfo.getMyschool();
					if(myPointBean==null){
						myPointBean = new MyPointBean();
					}
					myPointBean.setAddtime(TimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
					myPointBean.setDes(currentAddress);
					myPointBean.setType(type);
					myPointBean.setLatitude(latitude);
					myPointBean.setLongitude(longitude);
					myinfo.setMyschool(myPointBean);
				}
				inent.putExtra("myinfo", myinfo);
				inent.putExtra("address", currentAddress);
				inent.putExtra("latitude", latitude+"");
				inent.putExtra("longitude", longitude+"");
				// The result code is the type itself, so the caller can tell a home result (1)
				// from a school result. Latitude and longitude are passed as strings.
				setResult(type, inent);
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				toast("设置位置失败!");
			}
		});
	}
	
	@Override
	public void onPause() {
		// The map view is told of each lifecycle change before the activity's own handling, as the
		// Baidu map SDK expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
		
	/** MKGPS监听事件 **/
	class MyGPSCallBack implements IGpsCallBack{

		@Override
		public void notifyLocation(BDLocation mlocation, float distance) {
		}

		@Override
		public void positionFail() {
		}

		@Override
		public void receivePoi(BDLocation poiLocation) {
		}

		@Override
		public void getLocation(BDLocation location) {
			// Every fix overwrites cLat/cLon, which the "my position" button uses. myItem is built
			// only on the first fix.
			if(location!=null){
				double_lat = location.getLatitude();
				double_lon = location.getLongitude();
				// Uses the same rounding conversion to micro-degrees as onCreate.
				cLat = Integer.parseInt(new DecimalFormat("0").format(double_lat*1E6));
				cLon = Integer.parseInt(new DecimalFormat("0").format(double_lon*1E6));
				if(myItem==null){
					GeoPoint point = new GeoPoint(cLat,cLon);
					myItem = new MyOverlayItem(point, "我的位置", "我的位置");
				}
			}
		}
	}
	
	/** 地图回调事件 **/
	class MyMKMapViewListener implements MKMapViewListener {
		@Override
		public void onMapMoveFinish() {
			// Each time the user finishes moving the map, the centre is re-geocoded, so
			// currentAddress follows the point that commit will send.
			mkSearch.reverseGeocode(mMapView.getMapCenter());
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			if(mapPoiInfo!=null)
				DebugUtils.syso(mapPoiInfo.strText);
		}
	}
	
	/**  MKSearchListener**/
	class MyMKSearchListener implements MKSearchListener{
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// A failed or empty lookup leaves the previous address and message unchanged.
			if(error!=0||result==null)
				return;
			currentAddress = result.strAddr;
			tvMsg.setText(currentAddress);
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mate_setpoint_btn_myposition: /** 定位到我的位置 **/
			mMapController.setZoom(zoom);
			// Before any GPS fix, and with no stored point, cLat/cLon are still 0, so the map
			// centres on 0,0.
			mMapView.getController().setCenter(new GeoPoint(cLat, cLon));
			mkSearch.reverseGeocode(mMapView.getMapCenter());
			break;
		case R.id.mate_setpoint_btn_commit: /** 提交操作 **/
			// Commits the map centre, not the GPS fix. The address is whatever the most recent
			// reverse geocode returned.
			clickPoint(mMapView.getMapCenter(),currentAddress);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// GPS is stopped and the map view destroyed before super.onDestroy, releasing both while
		// the activity's fields are still set.
		if(gpsTask!=null)
			gpsTask.stopGPS();
		mMapView.destroy();
		super.onDestroy();
	}
	
}
