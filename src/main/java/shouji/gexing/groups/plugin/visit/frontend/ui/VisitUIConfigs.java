package shouji.gexing.groups.plugin.visit.frontend.ui;

/**
 * VISIT 模块配置文件
 */
public class VisitUIConfigs {
	
	/**UID*/
	public static final String UID="4000005";

}
