/*
 * Keeps a process-wide stack of open activities: screens push themselves when created and remove
 * themselves when destroyed, and popAllActivity finishes whatever is still open.
 */
package shouji.gexing.framework.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈：界面创建时入栈，销毁时出栈，退出应用时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Created on first call and shared by every caller after that.
	 */
	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		// Removes by equality from any position in the stack; an activity that is not on the stack
		// is ignored.
		activityStack.remove(activity);
	}

	// 关闭栈中所有界面
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			// Pops until empty, so the stack is cleared even of activities that are already
			// finishing, which are just not finished a second time.
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
