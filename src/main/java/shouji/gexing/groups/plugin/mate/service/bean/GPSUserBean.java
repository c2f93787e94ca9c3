package shouji.gexing.groups.plugin.mate.service.bean;

/**
 * 地图标记所代表的用户 (MyOverlayItem.user); nothing reads its fields yet.
 */
public class GPSUserBean {
}
