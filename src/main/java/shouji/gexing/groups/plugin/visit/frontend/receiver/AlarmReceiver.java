/*
 * Receives a broadcast and only logs the current second of the minute.
 */
package shouji.gexing.groups.plugin.visit.frontend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import shouji.gexing.framework.utils.DebugUtils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calendar.SECOND gives a value from 0 to 59, not a full timestamp.
		int mCurrentTime = Calendar.getInstance().get(Calendar.SECOND);
		DebugUtils.syso("当前时间 "+mCurrentTime);
	}

}
