package shouji.gexing.framework.gps.RegistrationBroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;

import shouji.gexing.framework.gps.Configs;
import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.GPSUtils;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.groups.plugin.mate.service.bean.MyPointBean;

public class RegistrationGPSMonitorManager {


    private GPSTask gpsTask = null;

    private static RegistrationGPSMonitorManager instance = null;

    public static RegistrationGPSMonitorManager getInstance() {
        if (instance == null) {
            instance = new RegistrationGPSMonitorManager();
        }
        return instance;
    }

    private Context serviceContext = null;

    private RegistrationGPSMonitorManager() {

    }

    public void initRegistrationGPSMonitorManager(Context _serviceContext) {
        serviceContext = _serviceContext;
        gpsTask = new GPSTask(_serviceContext, true);
        gpsTask.setIsAutoStop(false);
        gpsTask.setScanSpan(20000);
        gpsTask.addLocationLister(gpsCall);
        gpsTask.findMyFriendBean();
        gpsTask.startGPS();

    }

    // GPS接口回调
    IGpsCallBack gpsCall = new IGpsCallBack() {

        @Override
        public void receivePoi(BDLocation poiLocation) {
        }

        @Override
        public void positionFail() {
        }

        @Override
        public void notifyLocation(BDLocation location, float distance) {
        }

        @Override
        public void getLocation(BDLocation mlocation) {
            if (Configs.myInfoBean != null) {
                MyPointBean home = Configs.myInfoBean.getMyhome();// 家的位置
                MyPointBean school =
                        Configs.myInfoBean.getMyschool();// 学校的位置



                double homeM = 0, schoolM = 0;
                if (school != null) {
                    schoolM = GPSUtils.getDistance(school.getLongitude(),
                            school.getLatitude(), mlocation.getLongitude(),
                            mlocation.getLatitude());
                }
                if (home != null) {
                    homeM = GPSUtils.getDistance(home.getLongitude(),
                            home.getLatitude(), mlocation.getLongitude(),
                            mlocation.getLatitude());
                }
                //Location
                //						1:在家  location=1
                //						2:不在家  location=2
                //						3:在学校  location=3
                //						4:不在学校 location=4
                for (int i = 0; i < GPSMonitorConfigs.MonitorActionArray.length; i++) {
                    SharedPreferences sp = serviceContext.getSharedPreferences(
                            GPSMonitorConfigs.MonitorActionArray[i].ACTION_NAME, 0);
                    int type = sp.getInt("LOCATION_TYPE", -1);
                    if (home != null && homeM < GPSMonitorConfigs.MonitorActionArray[i].PAI) {//在家
                        if (type != 1) {
                            Intent mIntent = new Intent(GPSMonitorConfigs.MonitorActionArray[i].ACTION_NAME);
                            mIntent.putExtra("LOCATION_TYPE", "1");
                            serviceContext.sendBroadcast(mIntent);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("LOCATION_TYPE", 1);
                            editor.commit();
                        }
                    } else if (school != null && schoolM < GPSMonitorConfigs.MonitorActionArray[i].PAI) {//在学校
                        if (type != 3) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("LOCATION_TYPE", 3);
                            editor.commit();
                            Intent mIntent = new Intent(GPSMonitorConfigs.MonitorActionArray[i].ACTION_NAME);
                            mIntent.putExtra("LOCATION_TYPE", "3");
                            serviceContext.sendBroadcast(mIntent);
                        }
                    } else {//不在学校不在家
                        if (type == 1 && home != null
                                && homeM > GPSMonitorConfigs.MonitorActionArray[i].PAI) {//在家 ，然后不在家
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("LOCATION_TYPE", 2);
                            editor.commit();
                            Intent mIntent = new Intent(GPSMonitorConfigs.MonitorActionArray[i].ACTION_NAME);
                            mIntent.putExtra("LOCATION_TYPE", "2");
                            mIntent.putExtra("uid", Configs.myInfoBean.getUser().getUid());
                            serviceContext.sendBroadcast(mIntent);
                        } else if (type == 3 && school != null
                                && schoolM > GPSMonitorConfigs.MonitorActionArray[i].PAI) {//在学校 ，然后不在学校
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("LOCATION_TYPE", 4);
                            editor.commit();
                            Intent mIntent = new Intent(GPSMonitorConfigs.MonitorActionArray[i].ACTION_NAME);
                            mIntent.putExtra("LOCATION_TYPE", "4");
                            serviceContext.sendBroadcast(mIntent);
                        }
                    }
                }
            }
        }
    };
}
