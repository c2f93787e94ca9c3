package shouji.gexing.groups.plugin.mate.service.bean;

/**
 * Reply of together/api_get_friend: {"data":{fid, f_nickname, …}}, data absent when there is no companion.
 */
public class MyFriendResultBean {
	private MyFriendBean data;

	public MyFriendBean getData() {
		return data;
	}
}
