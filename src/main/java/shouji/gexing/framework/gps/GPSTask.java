/*
 * Receives periodic fixes from the Baidu LocationClient and passes each one to the registered
 * IGpsCallBack listeners. startGPS creates the client on first use, registers this object as its
 * listener and applies the current scan span; stopGPS stops it. A valid fix updates the shared
 * Configs fields, gives listeners the distance from the previous fix, and, when the task is built
 * with isSave, goes to GPSUtils to be stored and uploaded. Once findMyFriendBean has been called,
 * each later fix calls it again until Configs.myInfoBean is filled.
 */
package shouji.gexing.framework.gps;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.plugin.mate.service.bean.MyInfoResultBean;
import shouji.gexing.groups.plugin.mate.service.interfaceconfig.MateInterfaceEnumerate;

/**
 * 定位任务(百度定位)：每隔 scanSpan 毫秒定位一次，结果交给各个 IGpsCallBack；
 * autoStop 时第一次定位成功后停止；isSave 时每次定位存库并发给服务器
 */
public class GPSTask implements BDLocationListener {

	private Context context;
	private boolean isSave;
	/**
	 * When true, the first valid fix stops the client, so a caller gets a single location.
	 */
	private boolean isAutoStop = false;
	/**
	 * Interval between fixes in milliseconds; a change reaches the client only on the next
	 * startGPS call.
	 */
	private int scanSpan = 20000;
	private LocationClient client;
	private List<IGpsCallBack> listeners = new ArrayList<IGpsCallBack>();
	private GPSUtils gpsUtils;
	/**
	 * Previous valid fix and its time in milliseconds; both are null or zero until the first one
	 * arrives and feed the distance and spacetime values.
	 */
	private BDLocation lastLocation;
	private long lastTime;
	/**
	 * findMyInfo records that the profile was requested; findingMyInfo is true while a request is
	 * in flight, so only one request runs at a time.
	 */
	private boolean findMyInfo = false;
	private boolean findingMyInfo = false;

	public GPSTask(Context context, boolean isSave) {
		this.context = context;
		this.isSave = isSave;
		if (isSave) {
			gpsUtils = new GPSUtils(context);
		}
	}

	public void setIsAutoStop(boolean isAutoStop) {
		this.isAutoStop = isAutoStop;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void addLocationLister(IGpsCallBack callBack) {
		listeners.add(callBack);
	}

	/**
	 * Can be called again while running: the client is created and registered only once, but the
	 * options are rebuilt and applied each time.
	 */
	public void startGPS() {
		if (client == null) {
			client = new LocationClient(context);
			client.registerLocationListener(this);
		}
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(scanSpan);
		client.setLocOption(option);
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void stopGPS() {
		if (client != null && client.isStarted()) {
			client.stop();
		}
	}

	/**
	 * 取我的资料(家、学校的位置)放入 Configs.myInfoBean；未登录或未取到时，之后每次定位再取
	 */
	public void findMyFriendBean() {
		// Set before the early return, so a call made while logged out still makes each later fix
		// retry.
		findMyInfo = true;
		if (findingMyInfo || GeXingSSOManager.getInstance().getCurrentUserObj() == null) {
			return;
		}
		findingMyInfo = true;
		RequestParams params = new RequestParams();
		params.put("uid", GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
		MainRestClient.get(MateInterfaceEnumerate.GEXING_APP_GET_MY_INFO.toUrlString(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					MyInfoResultBean result = new Gson().fromJson(content, MyInfoResultBean.class);
					if (result != null && result.getData() != null) {
						Configs.myInfoBean = result.getData();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so a failed request lets the next fix
				// try again.
				findingMyInfo = false;
			}
		});
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS and network fix types count as success; any other type, or a null location,
		// reports failure to every listener and changes no state.
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
			// Iterates over a copy, so a callback may add a listener without disturbing this loop.
			for (IGpsCallBack callBack : new ArrayList<IGpsCallBack>(listeners)) {
				callBack.positionFail();
			}
			return;
		}
		long now = System.currentTimeMillis();
		Configs.latitude = location.getLatitude();
		Configs.longitude = location.getLongitude();
		Configs.MYADDRESS = location.getAddrStr();
		// Retries only while the profile is still missing; once Configs.myInfoBean is set, no more
		// requests are made.
		if (findMyInfo && Configs.myInfoBean == null) {
			findMyFriendBean();
		}
		for (IGpsCallBack callBack : new ArrayList<IGpsCallBack>(listeners)) {
			// The first fix has no previous point, so listeners get notifyLocation only from the
			// second fix on, but getLocation every time.
			if (lastLocation != null) {
				callBack.notifyLocation(location, (float) GPSUtils.getDistance(lastLocation.getLongitude(),
						lastLocation.getLatitude(), location.getLongitude(), location.getLatitude()));
			}
			callBack.getLocation(location);
		}
		if (isSave) {
			// The first fix is saved with spacetime 0; later ones with the milliseconds since the
			// previous valid fix.
			gpsUtils.saveAndSend(location, lastLocation == null ? 0 : now - lastTime);
		}
		// Updated only after the listeners and the save, so both of them still see the previous
		// fix.
		lastLocation = location;
		lastTime = now;
		if (isAutoStop) {
			stopGPS();
		}
	}
}
