/*
 * Writes a bitmap as a full-quality JPEG under a gexing folder on external storage.
 */
package shouji.gexing.framework.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class UploadUtils {

	/**
	 * 把图片存为SD卡 gexing 文件夹下的 fileName(JPEG)，成功返回true
	 */
	public static boolean storeInSD(Bitmap bitmap, String fileName) {
		// Returns false at once when external storage is not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "gexing");
		// Creates the folder when missing; fails only if it is absent and cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// An existing file with the same name is overwritten; the result is compress's own
			// success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
