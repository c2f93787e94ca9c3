// Stand-in for Umeng feedback: the feedback screen is a dialog with a text box (android's id
// "input") whose text is kept in the local store "umeng_feedback"; a developer reply is that
// store's "reply" entry, empty unless a test or a start step sets it.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

public class UMFeedbackService {
	private static final String STORE = "umeng_feedback";
	private static Context replyContext;

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText input = new EditText(context);
		input.setId(android.R.id.input);
		input.setHint("请输入您的意见");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						store(context).edit().putString("feedback_" + System.currentTimeMillis(), input.getText().toString()).commit();
						Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Replies arrive only through checkReply, so there is no background notice to switch on. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/** Hands a waiting reply to the listener once, then forgets it. */
	public static void checkReply(Context context, ReceiveReplyListener listener) {
		replyContext = context;
		String reply = store(context).getString("reply", "");
		if (!"".equals(reply)) {
			store(context).edit().remove("reply").commit();
			listener.onReceiveReply(reply);
		}
	}

	public static void showReply(String content, NotificationType type) {
		if (type == NotificationType.AlertDialog && replyContext instanceof Activity) {
			new AlertDialog.Builder(replyContext).setTitle("开发者回复").setMessage(content).setPositiveButton("确定", null).show();
		} else if (replyContext != null) {
			Toast.makeText(replyContext, content, Toast.LENGTH_LONG).show();
		}
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}
}
