/*
 * Logs a fixed message each time a broadcast reaches this receiver; it does nothing else.
 */
package shouji.gexing.groups.plugin.visit.frontend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shouji.gexing.framework.utils.DebugUtils;

public class AutoStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugUtils.syso("启动了");
	}

}
