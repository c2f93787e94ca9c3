/*
 * Shows a toast only when no toast with the same id is still marked, which suppresses quick
 * repeats. The map holds the marked ids, and the Handler removes each mark after a delay. That
 * Handler is bound to the looper of the thread that first loads the class.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * Toast工具类 ,适用于避开接连出现的Toast框,无需在程序字段中作toast标记
 */
public class ToastUtil {	
	
	// 记录待显示的toast的消息
	private static Map<Integer, String> tMap = Collections.synchronizedMap(new HashMap<Integer, String>());
	
	// 用于延时删除标记的Handler
	private static Handler mHandler = new Handler();
	
	// 显示一个长时间的Toast
	public static void toastLong(final Context context, String message, final int id)
	{
		if(context == null) return;
		String toastMsg = tMap.get(id);
		if (toastMsg == null)
		{
			// The mark lasts 4000 ms, so calling toastLong twice with id 5 within 4 seconds shows
			// only one toast.
			tMap.put(id, message);
			//显示Toast
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			//延时删除本次显示的Toast的标记
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					tMap.remove(id);
				}
			}, 4000);
		}
	}
	
	public static void toastShort(final Context context, String message, final int id)
	{
		if(context == null) return;
		// A marked id blocks the call whatever the message text is; the short variant clears its
		// mark after 2000 ms.
		String toastMsg = tMap.get(id);
		if (toastMsg == null)
		{
			tMap.put(id, message);
			//显示Toast
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			//延时删除本次显示的Toast的标记
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					tMap.remove(id);
				}
			}, 2000);
		}
		
	}
}
