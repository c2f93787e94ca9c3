/*
 * Holds one user found by shaking, a uid and a nickname, which SakeListAdapter shows. Serializable
 * with version id 1.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

import java.io.Serializable;

/**
 * 摇一摇找到的用户.
 */
public class SakeUserBean implements Serializable {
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
