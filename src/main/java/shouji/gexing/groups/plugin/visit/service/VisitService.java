/*
 * Background service that starts GPS tracking when it is created. While it runs, it watches
 * connectivity changes and pushes stored location data through GPSUtils when the network type
 * check passes. It also publishes the screen density and the application context in static fields
 * for other code. Bound clients get the service itself through MateBinder.
 */
package shouji.gexing.groups.plugin.visit.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.GPSUtils;
import shouji.gexing.framework.utils.NetworkUtils;

public class VisitService extends Service implements Runnable{
	private MateBinder mateBinder = new MateBinder();
	
	private GPSTask task;
	private GPSUtils gpsUtils;
	private IntentFilter networkChangeFilter;
	
	 public static Context layoutContext;
	 /**
	  * Stays 0 until onCreate has run, and other code reads it as a static field.
	  */
	 public static float density = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		Thread thread = new Thread(this);
		thread.start();
		gpsUtils=new GPSUtils(this);
		task = new GPSTask(this,true);
		task.startGPS();
		
		networkChangeFilter = new IntentFilter();
		networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// service.
		registerReceiver(netCheckReceiver, networkChangeFilter);
		DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        layoutContext = getApplicationContext();
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mateBinder;
	}

	@Override
	public void run() {
	}
	
	
	/**
	 * Returned from onBind so that a bound client can call getService and use this instance
	 * directly.
	 */
	public class MateBinder extends Binder {
		public VisitService getService() {
			return VisitService.this;
		}
	}
	
	
	private BroadcastReceiver netCheckReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A getAPNType value of 1 or more triggers gpsUtils.sendLocalData, and lower
				// values are ignored.
				if(NetworkUtils.getAPNType(context)>=1){
					gpsUtils.sendLocalData();
				}
			}
		}
	};
	
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver( netCheckReceiver );
	}
}
