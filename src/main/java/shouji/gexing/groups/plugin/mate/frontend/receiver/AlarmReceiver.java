/*
 * Logs, on each received broadcast, the seconds field of the current time and does nothing else.
 */
package shouji.gexing.groups.plugin.mate.frontend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import shouji.gexing.framework.utils.DebugUtils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// This is Calendar.SECOND, a value from 0 to 59.
		int min=Calendar.getInstance().get(Calendar.SECOND);
		
		DebugUtils.syso("当前时间 "+min+"秒调用一次");
		
	}
}
