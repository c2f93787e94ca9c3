package shouji.gexing.groups.plugin.visit.service.bean;

import java.io.Serializable;

/**
 * 用户信息 of a history reply (HistoryDetailBean.userinfo); nothing reads its fields yet.
 */
public class UserInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
