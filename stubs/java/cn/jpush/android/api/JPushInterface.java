// Stand-in for JPush's JPushInterface: the names of the broadcasts and extras a push arrives
// as. With no push service, a push is that broadcast sent by whoever delivers it (a test or the
// start's "push" step), e.g. action ACTION_MESSAGE_RECEIVED with the JSON in EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	/** There is no push service to register with; pushes arrive as the broadcasts above. */
	public static void init(Context context) {
	}
}
