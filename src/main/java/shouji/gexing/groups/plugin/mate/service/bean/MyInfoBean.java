package shouji.gexing.groups.plugin.mate.service.bean;

import java.io.Serializable;

/**
 * 我的信息: the "user" object of the together/api_get_point reply.
 */
public class MyInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nickname;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}
}
