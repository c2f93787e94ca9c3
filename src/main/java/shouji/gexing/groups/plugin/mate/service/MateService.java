/*
 * Background service that starts GPS tracking, publishes screen density and the application
 * context through static fields, and resends local GPS data when connectivity changes. onCreate
 * creates gpsUtils, starts a GPSTask, registers the connectivity receiver and then sets the
 * statics; onDestroy unregisters that receiver. Bound clients get the running instance through
 * MateBinder.
 */
package shouji.gexing.groups.plugin.mate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.GPSUtils;
import shouji.gexing.framework.utils.NetworkUtils;

public class MateService extends Service implements Runnable {
	
	/**
	 * Zero until onCreate has run, so readers must not use it before the service starts.
	 */
	public static float density = 0;
	public static Context layoutContext;
	private MateBinder mateBinder = new MateBinder();
	
	private IntentFilter networkChangeFilter;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Thread thread = new Thread(this);
		thread.start();
		// Assigned before the receiver is registered, because onReceive calls
		// gpsUtils.sendLocalData.
		gpsUtils = new GPSUtils(this);

		task = new GPSTask(this, true);
		task.startGPS();
		
		networkChangeFilter = new IntentFilter();
		networkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(netCheckReceiver, networkChangeFilter);

		DisplayMetrics dm = getResources().getDisplayMetrics();  
        density = dm.density;
        layoutContext = getApplicationContext();
	}
	private GPSUtils gpsUtils;
	private GPSTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return mateBinder;
	}
	
	/**
	 * 创建自身对象，方便调用函数
	 */
	public class MateBinder extends Binder {
        /**
         * Hands bound clients in the same process the running service instance.
         */
        public MateService getService() {
            return MateService.this;    
        }
    }

	@Override
	public void run() {
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netCheckReceiver);
	}
	/**
	 * 检测网络变化是否，然后看是否需要重新发送GPS数据
	 */
	private BroadcastReceiver netCheckReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(final Context context, final Intent intent)
	    {
	        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
	        {
	        	int netType = NetworkUtils.getAPNType(context);
				// Resends local GPS data only when getAPNType reports a value of 1 or more.
				if(netType >= 1) {
					gpsUtils.sendLocalData();
				} 
	        }
	    }
	};

}
