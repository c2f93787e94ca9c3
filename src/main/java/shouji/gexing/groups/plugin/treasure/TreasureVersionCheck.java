/*
 * Stores and reads an unlock flag in the "data_" preferences under a key equal to the app's
 * versionCode, so the flag applies only to the version that wrote it. init builds one shared
 * instance from the first context it gets and returns that instance afterwards.
 */
package shouji.gexing.groups.plugin.treasure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.application.GeXingApplication;

public class TreasureVersionCheck {
	static TreasureVersionCheck mVersionCheck;
	int versionCode = -1;

	public TreasureVersionCheck(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		versionCode = pi.versionCode;
	}

	public static TreasureVersionCheck init(Context context)
			throws PackageManager.NameNotFoundException {
		if (mVersionCheck == null) {
			mVersionCheck = new TreasureVersionCheck(context);
		}
		return mVersionCheck;
	}

	public void unLock(boolean lock) {
		// The whole "data_" store is cleared first, which removes entries left by other versions.
		SpUtils.clearSp("data_", GeXingApplication.getInstance());
		// the unlock flag is added as 1 << 12 on top of the version code
		int index = lock ? 1 : 0;
		// With versionCode 25, unLock(true) saves 25 + 4096 = 4121, and unLock(false) saves 25.
		int data = versionCode + (index << 12);
		SpUtils.saveToLocal(GeXingApplication.getInstance(), "data_",
				versionCode + "", data);
	}

	public boolean checkLock() {
		int data = SpUtils.getFromLocal(GeXingApplication.getInstance(),
				"data_", versionCode + "", versionCode).intValue();
		// With versionCode 25, a saved 4121 gives (4121 − 25) >> 12 = 1, meaning unlocked.
		int index = (data - versionCode) >> 12;
		return index == 1 ? true : false;
	}
}
