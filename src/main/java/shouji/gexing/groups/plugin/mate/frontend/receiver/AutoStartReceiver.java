/*
 * Only logs a fixed message when its broadcast arrives; it starts no service or other work.
 */
package shouji.gexing.groups.plugin.mate.frontend.receiver;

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
