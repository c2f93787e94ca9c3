/*
 * Caches the screen density and converts dip values to whole pixels.
 */
package shouji.gexing.framework.utils;

import android.content.Context;

public class UiUtils {

	private static UiUtils instance;
	private float density;

	private UiUtils(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The density is read from the first context passed in; later contexts are ignored.
	 */
	public static UiUtils getInstance(Context context) {
		if (instance == null) {
			instance = new UiUtils(context);
		}
		return instance;
	}

	public float getDensity() {
		return density;
	}

	public int DipToPixels(float dip) {
		// Adding 0.5 before truncating rounds positive values, e.g. 10 dip at density 1.5 gives
		// 15.5, then 15.
		return (int) (dip * density + 0.5f);
	}
}
