/*
 * Static fields shared across the app hold the latest location fix and the user's profile; GPSTask
 * writes all of them.
 */
package shouji.gexing.framework.gps;

import shouji.gexing.groups.plugin.mate.service.bean.MyBean;

/**
 * 定位的共享状态
 */
public class Configs {

	// 最近一次定位的纬度、经度(度)和地址
	public static double latitude = 0;
	public static double longitude = 0;
	public static String MYADDRESS = "";

	// 我的资料(家、学校的位置)，位置监听据此判断到家、离家
	public static MyBean myInfoBean = null;
}
