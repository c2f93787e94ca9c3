/*
 * Serializable holder for one conversation and its replies: masterCon is the leading entry and
 * replyCon is the list answering it. Both start null until the setters run.
 */
package shouji.gexing.groups.plugin.visit.service.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReConversationDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConversationBean masterCon;

	private ArrayList<ConversationBean> replyCon;

	public ConversationBean getMasterCon() {
		return masterCon;
	}

	public void setMasterCon(ConversationBean masterCon) {
		this.masterCon = masterCon;
	}

	public ArrayList<ConversationBean> getReplyCon() {
		return replyCon;
	}

	public void setReplyCon(ArrayList<ConversationBean> replyCon) {
		this.replyCon = replyCon;
	}

}
