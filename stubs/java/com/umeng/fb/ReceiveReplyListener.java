// Stand-in for Umeng feedback's reply listener.
package com.umeng.fb;

public interface ReceiveReplyListener {
	void onReceiveReply(String content);
}
