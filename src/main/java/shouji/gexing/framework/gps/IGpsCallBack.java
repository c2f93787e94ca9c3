package shouji.gexing.framework.gps;

import com.baidu.location.BDLocation;

/**
 * GPSTask 的定位回调(主线程)
 */
public interface IGpsCallBack {

	// 定位成功(地址可能为null)
	public void getLocation(BDLocation location);

	// 周边信息
	public void receivePoi(BDLocation poiLocation);

	// 定位成功时与上次位置的距离(米)
	public void notifyLocation(BDLocation location, float distance);

	// 定位失败
	public void positionFail();
}
