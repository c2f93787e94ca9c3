/*
 * Table of server endpoints, where each constant holds a base address, an action and a module that
 * toUrlString joins into a query URL. All four constants use the three-argument constructor.
 */
package shouji.gexing.groups.plugin.visit.service.interfaceconfigs;

public enum FInterfaceEnumerate {
    
	GEXING_APP_GET_CONVERSATION_LIST("http://app.example/t/index.php","api_get_conversation_list", "conversation"),
	
	GEXING_APP_SAVE_CONVERSATION("http://app.example/t/index.php","api_save_conversation", "conversation"),

	GEXING_APP_GET_MY_CONVERSATION_LIST("http://app.example/t/index.php","api_get_my_conversation", "conversation"),
	
	GEXING_APP_GET_CONVERSATION_DETAIL("http://app.example/t/index.php","api_get_conversation_detail", "conversation");
	
    /**
     * An empty string means the part is absent, and toUrlString tests for that with equals, so
     * these fields must never be null.
     */
    public String domainName = "";
    public String abaca_module = "";
    public String abaca_action = "";
    
    FInterfaceEnumerate(String domain,String action)
    {
    	this.domainName = domain ;
    	this.abaca_action = action ;
    }
    
    FInterfaceEnumerate(String domain,String action,String module)
    {
    	this.domainName = domain ;
    	this.abaca_action = action ;
    	this.abaca_module = module ;
    }
    
    FInterfaceEnumerate(String domain)
    {
    	this.domainName = domain ;
    }
    
    
    /**
     * 返回链接拼装好的请求链接
     */
    public String toUrlString()
    {
    	// For GEXING_APP_SAVE_CONVERSATION this yields the base address followed by
    	// ?&abaca_action=api_save_conversation&abaca_module=conversation, with the action always
    	// placed before the module.
    	String strUrl = this.domainName + "?";
    	String abaca_actionStr = abaca_action.equals("") ? "" : "&abaca_action=" + abaca_action;
    	strUrl += abaca_actionStr;
    	String abaca_moduleStr = abaca_module.equals("") ? "" : "&abaca_module=" + abaca_module;
    	strUrl += abaca_moduleStr;
    	return strUrl;
    }
}
