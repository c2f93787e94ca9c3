package shouji.gexing.framework.gps.RegistrationBroadcast;

/**
 * 
 * (监听配置)
 *
 */
public class GPSMonitorConfigs {

    /**
     *  [监听广播数组]
     */
    public static MonitorAction[] MonitorActionArray = {
            new MonitorAction("shouji.gexing.groups.plugin.profiles.receiver.LocationReceiver", 300),
            new MonitorAction("shouji.gexing.groups.plugin.mate.OutHomeReceiver", 300),
    };

    public static class MonitorAction {

        public String ACTION_NAME = "";
        public double PAI = 0;

        public MonitorAction(String action_name, int pai) {
            this.ACTION_NAME = action_name;
            this.PAI = pai;
        }
    }
}
