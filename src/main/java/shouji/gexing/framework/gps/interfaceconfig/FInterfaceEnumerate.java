package shouji.gexing.framework.gps.interfaceconfig;

/** 
 * (所有URL访问接口枚举) <br/>
 * 调用访问接口枚举：<br/>
 * FInterfaceEnumerate.INTERFACENAME.toUrlString();<br/><br/>
 * 例如：<br/>
 * FInterfaceEnumerate.GEXING_APP_LOGIN.toUrlString();
 */
public enum FInterfaceEnumerate {
	GEXING_APP_LOGIN(DomainNameDefaultConfig.SSO_GEXING_COM),
	GEXING_APP_SEND_GPS("http://mobile.example/t/index.php","api_save_position","position"),
	GEXING_APP_FIND_MYLINE_GPS("http://mobile.example/t/index.php","api_get_position_by_deviceno","position"),
	GEXING_APP_FIND_ROUND_GPS("http://mobile.example/t/index.php","api_get_devicenos_by_position","position");
	// 构造方法
	private FInterfaceEnumerate(String _domainName, String _abaca_action, String _abaca_module) {
		this.domainName = _domainName;
		this.abaca_action = _abaca_action;
		this.abaca_module = _abaca_module;
	}
	
	private FInterfaceEnumerate(String _domainName, String _abaca_action) {
		this.domainName = _domainName;
		this.abaca_action = _abaca_action;
	}
	
	private FInterfaceEnumerate(String _domainName) {
		this.domainName = _domainName;
	}
	
	public String domainName = "";
	public String abaca_module = "";
	public String abaca_action = "";
	
	public String toUrlString() {
		StringBuilder strUrl = new StringBuilder(domainName);
		strUrl.append("?");
		String abaca_actionStr = abaca_action.equals("")?"":"&abaca_action="+abaca_action;
		strUrl.append(abaca_actionStr);
		String mStr = abaca_module.equals("") ? "":"&abaca_module="+abaca_module;
		strUrl.append(mStr);
		return strUrl.toString();
	}
}
