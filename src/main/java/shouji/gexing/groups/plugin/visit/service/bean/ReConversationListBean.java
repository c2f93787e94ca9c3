/*
 * Maps the reply's "data" object to a ReConversationDetailBean.
 */
package shouji.gexing.groups.plugin.visit.service.bean;

/**
 * Reply of conversation/api_get_conversation_detail: {"data":{"masterCon":…,"replyCon":[…]}}.
 */
public class ReConversationListBean {
	private ReConversationDetailBean data;

	public ReConversationDetailBean getData() {
		return data;
	}
}
