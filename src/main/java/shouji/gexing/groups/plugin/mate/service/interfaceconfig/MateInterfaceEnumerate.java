/*
 * Lists the server calls used by the mate feature, each as a base address plus an action name and
 * a module name. toUrlString joins these into a GET-style request URL, leaving out any part that
 * is empty.
 */
package shouji.gexing.groups.plugin.mate.service.interfaceconfig;

/**
 * API interface definitions
 *
 */
public enum MateInterfaceEnumerate {
	/**
	 *【函数功能描述】：我的学生（老师）信息
	 *
	 */
	GEXING_APP_GET_MY_INFO("http://api.example/t/index.php","api_get_point","together"),
	/**
	 *【函数功能描述】：我的学生（老师）列表
	 *
	 */
	GEXING_APP_FIND_MYFRIENDS("http://api.example/t/index.php","api_get_friend","together"),
	/**
	 *【函数功能描述】：删除学生、老师
	 *
	 */
	GEXING_APP_DEL_MYFRIENDS("http://api.example/t/index.php","api_del_friend","together"),
	/**
	 *【函数功能描述】：根据关键字、口令找人
	 *
	 */
	GEXING_APP_FIND_USER_BYSAKE("http://api.example/t/index.php","api_get_together","together"),
	/**
	 *【函数功能描述】：添加好友
	 *
	 */
	GEXING_APP_ADD_USER_BYSAKE("http://api.example/t/index.php","api_add_friend","together"),
	/**
	 *【函数功能描述】：设置（修改）位置信息
	 *
	 */
	GEXING_APP_SET_POINT("http://api.example/t/index.php","api_set_point","together"),
	/**
	 *【函数功能描述】：绑定推送、机器唯一设备号
	 *
	 */
	GEXING_APP_BIND_JIPUSH_DEVICE("http://api.example/t/index.php","api_bind_device_together","user"),
	/**
	 *【函数功能描述】：添加学生、老师
	 *
	 */
	GEXING_APP_REGISTER_JIPUSH_MESSAGE("http://api.example/t/index.php","api_add_friend","together");
	
	/**
	 * Fields default to "" so that toUrlString can call equals on them even when a constructor
	 * skips them.
	 */
	public String domainName = "";
	public String abaca_module = "";
	public String abaca_action = "";

	MateInterfaceEnumerate(String domain,String action) {
		this.domainName = domain;
		this.abaca_action = action;
	}
	
	MateInterfaceEnumerate(String domain,String action,String module) {
		this.domainName = domain;
		this.abaca_action = action;
		this.abaca_module = module;
	}
	
	MateInterfaceEnumerate(String domain) {
		this.domainName = domain;
	}

	/**
	 * Builds the request URL with the action and module query parameters.
	 * 
	 * @return the request URL
	 */
	public String toUrlString() {
		String strUrl = this.domainName + "?"
				+ (this.abaca_action.equals("")?"":"&abaca_action=" + this.abaca_action)
				+ (this.abaca_module.equals("")?"":"&abaca_module=" + this.abaca_module);
		return strUrl;
	}

}
