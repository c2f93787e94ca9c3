/*
 * getData returns the MyBean held in data, or null until it is set.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

/**
 * Reply of together/api_get_point: {"data":{"user":…,"myhome":…,"myschool":…}}.
 */
public class MyInfoResultBean {
	private MyBean data;

	public MyBean getData() {
		return data;
	}
}
