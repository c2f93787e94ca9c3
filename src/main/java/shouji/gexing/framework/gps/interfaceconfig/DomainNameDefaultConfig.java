package shouji.gexing.framework.gps.interfaceconfig;

/**
 * (Application的默认域名配置) 
 */
public class DomainNameDefaultConfig {

	public static final String GUANZHU_SHOUJI_COM="http://mobile.example/hudong.php";
	public static final String SSO_GEXING_COM = "http://sso.example/index.php";
	public static final String UPLOAD_ZXH_GEXING_COM = "http://pic-upload.example/index.dfs.php";
	public static final String PULL_NEWS_COM = "http://pull-api.example/pull/track";
	
	/** 家园的默认module */
	public static final String DEFAULT_ROOM_ABACA_MODULE = "mood";
	/** 消息默认请求的module */
	public static final String MESSAGE_MODULE = "message";
	/** 任务列表的module */
	public static final String MISSION_MODULE = "mission";
	/** 我的动态列表的module */
	public static final String MYPOST_MODULE = "userpost";
	/** 收藏列表的module */
	public static final String FAVOR_MODULE = "myfavor";
	/** 影集列表的module */
	public static final String ALBUM_ABACA_MODULE = "album";
	/** 好友列表的module */
	public static final String FRIEND_MODULE = "friend";
	/** 用户个人信息的module **/
	public final static String USER_MODULE = "user";
}
