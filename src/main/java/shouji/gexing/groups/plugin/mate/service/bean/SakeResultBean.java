/*
 * Wraps the data array of users; getData returns the list itself, or null if it was never set.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

import java.util.ArrayList;

/**
 * Reply of together/api_get_together: {"data":[{uid, nickname}, …]}.
 */
public class SakeResultBean {
	private ArrayList<SakeUserBean> data;

	public ArrayList<SakeUserBean> getData() {
		return data;
	}
}
