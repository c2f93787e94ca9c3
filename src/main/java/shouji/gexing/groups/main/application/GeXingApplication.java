/*
 * Application entry point that stores a static instance, then starts image loading, push, the
 * background service and automatic login, in that order.
 */
package shouji.gexing.groups.main.application;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.service.MainService;

public class GeXingApplication extends Application {

	private static GeXingApplication instance;

	/** 百宝箱密码,由TreasureKey.getKey()取得,退出时清空 */
	public String key = "";

	/** 百度地图管理器,由结伴界面首次使用时创建 */
	public BMapManager mBMapManager = null;

	public static GeXingApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other steps so code they run can already reach getInstance().
		instance = this;
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// 推送
		JPushInterface.init(this);
		// 后台服务
		MainService.layoutContext = getApplicationContext();
		// startService only queues the start, so the service may not be running yet when onCreate
		// returns.
		startService(new Intent(this, MainService.class));
		// 用最后登录的帐号自动登录
		GeXingSSOManager.getInstance().aoto_sso_login(null);
	}

	/** 地图引擎的监听(替身引擎不报错) */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
