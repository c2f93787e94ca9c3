package shouji.gexing.groups.plugin.visit.service.bean;

import java.io.Serializable;

/**
 * 附近地点: a place name offered in the compose spinner.
 */
public class MyMKInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
