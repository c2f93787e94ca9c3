/*
 * Stores each fix as a GPSLocation row through GPSDaoHelper with status 0 and then uploads it; a
 * successful response marks the row as sent with a send time. sendLocalData uploads every row the
 * DAO reports as unsent, so records that failed earlier are sent again. getDistance is a static
 * great-circle helper that GPSTask uses between fixes.
 */
package shouji.gexing.framework.gps;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

import shouji.gexing.framework.gps.bean.GPSLocation;
import shouji.gexing.framework.gps.dao.GPSDaoHelper;
import shouji.gexing.framework.gps.interfaceconfig.FInterfaceEnumerate;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.service.MainService;

/**
 * 定位记录的保存与上传(position/api_save_position)，以及两点距离
 */
public class GPSUtils {

	// 地球半径(米)
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Database helper for the location table; every save, lookup and status update goes through
	 * it.
	 */
	private GPSDaoHelper dao;

	public GPSUtils(Context context) {
		dao = new GPSDaoHelper(context);
	}

	/**
	 * 两点间的距离(米)，经纬度单位为度
	 */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula on a sphere of EARTH_RADIUS: two points one degree of latitude apart
		// on the same meridian give s = 0.017453 rad, about 111,319 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 保存一次定位(未发送)，再发给服务器
	 * @param spacetime 距上次定位的毫秒数
	 */
	public void saveAndSend(BDLocation location, long spacetime) {
		GPSLocation item = new GPSLocation();
		// A logged-out user is stored with uid "".
		item.setUid(GeXingSSOManager.getInstance().getCurrentUserObj() == null ? ""
				: GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
		item.setDeviceno(MainService.deviceno);
		item.setLatitude("" + location.getLatitude());
		item.setLongitude("" + location.getLongitude());
		item.setAddress(location.getAddrStr());
		item.setTime(System.currentTimeMillis());
		// Saved as unsent first, so if the upload fails the row is still picked up by
		// sendLocalData.
		item.setStatus(0);
		item.setSpacetime(spacetime);
		// Read before the new row is added, so this is the previous record; its send time, or ""
		// if there is none or it was never sent, goes into lastsendtime.
		GPSLocation last = dao.getLastGpsLocation();
		item.setLastsendtime(last == null || last.getSendtime() == null ? "" : last.getSendtime());
		// If the DAO returns null, nothing is uploaded.
		item = dao.addGpsLocation(item);
		if (item != null) {
			send(item);
		}
	}

	/**
	 * 重发所有未发送的定位记录(网络恢复时)
	 */
	public void sendLocalData() {
		// A null list sends nothing; each record is sent with its own request, and their responses
		// may come back in any order.
		List<GPSLocation> list = dao.getUnSendGpsLocationList();
		if (list != null) {
			for (GPSLocation item : list) {
				send(item);
			}
		}
	}

	// 发送成功(code为E0000000)后记为已发送
	private void send(final GPSLocation item) {
		RequestParams params = new RequestParams();
		params.put("uid", item.getUid());
		params.put("deviceno", item.getDeviceno());
		params.put("latitude", item.getLatitude());
		params.put("longitude", item.getLongitude());
		params.put("address", item.getAddress());
		params.put("addtime", "" + item.getTime());
		params.put("spacetime", "" + item.getSpacetime());
		MainRestClient.get(FInterfaceEnumerate.GEXING_APP_SEND_GPS.toUrlString(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// Only code E0000000 marks the row as sent; any other code, a failed request
					// or unparsable JSON leaves status 0, so the record is sent again later.
					if ("E0000000".equals(new JSONObject(content).getString("code"))) {
						item.setStatus(1);
						// Send time is stored as local "yyyy-MM-dd HH:mm:ss" text, the same text
						// later copied into the next record's lastsendtime.
						item.setSendtime(TimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
						dao.updateGpsSendStatusOrTime(item);
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
