/*
 * Gets an image file for a subclass from the gallery, the camera or the live filter screen,
 * optionally runs it through the image filter screen and a square crop, and hands the resulting
 * File to the registered IUploadCall. A modifyPicture call must come first, because it stores the
 * callback and the crop and filter flags that onActivityResult and its helpers read later. Each
 * step starts another activity for a result. onActivityResult then passes the reply to picked,
 * filtered and back in that order, and the live filter result enters at filtered.
 */
package shouji.gexing.groups.main.frontend.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.setting.CameraFilterActivity;
import shouji.gexing.groups.main.frontend.ui.setting.ImageFilterActivity;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

/**
 * 需要上传图片的界面的基类:从相册、拍照或实时滤镜取图,可选滤镜和裁剪,得到的文件交给IUploadCall
 */
public class BaseUploadActivity extends BaseActivity {

	/** 取到图片文件后的回调 */
	public interface IUploadCall {
		void gpuback(File file);
	}

	/**
	 * Request codes that onActivityResult uses to tell which step a result belongs to; a subclass
	 * code in 1001-1005 passed to doLoginForResult would be routed into this flow.
	 */
	private static final int REQUEST_CONTENT = 1001;
	private static final int REQUEST_CAPTURE = 1002;
	private static final int REQUEST_FILTER = 1003;
	private static final int REQUEST_CAMERA_FILTER = 1004;
	private static final int REQUEST_CROP = 1005;

	/** 选图菜单的标题 */
	public String options_title = "选择图片";
	/** 滤镜功能是否可用(百宝箱解锁) */
	public boolean canUseFilter;

	private IUploadCall uploadCall;
	private boolean isCrop;
	private boolean isFilter;
	/**
	 * Set just before the camera or crop intent is sent and read back when its result arrives,
	 * because those apps write to the file instead of returning data.
	 */
	private File captureFile;
	private File cropFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; picked and the three-argument modifyPicture each require it together
		// with the caller's filter argument.
		canUseFilter = TreasureKey.canUseFilter();
	}

	/** 选图并裁剪 */
	protected void modifyPicture(IUploadCall call) {
		modifyPicture(call, true);
	}

	protected void modifyPicture(IUploadCall call, boolean crop) {
		modifyPicture(call, crop, false);
	}

	/** filter:可用时菜单里加"实时滤镜",取到的图再经滤镜界面 */
	protected void modifyPicture(IUploadCall call, boolean crop, boolean filter) {
		// Asking for a filter has no effect while the feature is locked: both the menu and the
		// later filter step fall back to the plain flow.
		final boolean withFilter = filter && canUseFilter;
		String[] items = withFilter ? new String[] { "实时滤镜", "从相册选择", "拍照", "取消" }
				: new String[] { "从相册选择", "拍照", "取消" };
		modifyPicture(options_title, items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shifts the index so both menus share the same cases: without the filter item,
				// "from album" at index 0 becomes case 1 and "take photo" becomes case 2. "Cancel"
				// lands on 3 either way, matches no case, and the dialog just closes.
				switch (withFilter ? which : which + 1) {
				case 0:
					goToCameraFilter();
					break;
				case 1:
					getPicFromContent();
					break;
				case 2:
					getPicFromCapture();
					break;
				}
			}
		}, call, crop, filter);
	}

	/** 调用者自备菜单项和点击处理 */
	protected void modifyPicture(String title, String[] items, DialogInterface.OnClickListener listener,
			IUploadCall call, boolean crop, boolean filter) {
		// Overwrites any earlier callback and flags, so results that arrive afterward use the most
		// recent request's settings.
		uploadCall = call;
		isCrop = crop;
		isFilter = filter;
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
	}

	protected void getPicFromContent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CONTENT);
	}

	protected void getPicFromCapture() {
		captureFile = newFile("capture_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to captureFile, so the result is read
		// from that file and not from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	protected void goToCameraFilter() {
		startActivityForResult(new Intent(this, CameraFilterActivity.class), REQUEST_CAMERA_FILTER);
		animationForNew();
	}

	/** 登录,结果回到requestCode */
	protected void doLoginForResult(int requestCode) {
		Intent mIntent = new Intent(getApplicationContext(), GeXingLoginActivity.class);
		startActivityForResult(mIntent, requestCode);
		overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the flow silently and the callback is not called.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CONTENT:
			if (data != null && data.getData() != null)
				picked(data.getData());
			break;
		case REQUEST_CAPTURE:
			// The returned intent is not used here; the file existing is the sign that the camera
			// actually wrote a picture.
			if (captureFile != null && captureFile.exists())
				picked(Uri.fromFile(captureFile));
			break;
		case REQUEST_FILTER:
		// Both filter screens return the filtered image as the intent's data URI. The live filter
		// result skips picked and goes straight to the crop step, because it is already filtered.
		case REQUEST_CAMERA_FILTER:
			if (data != null && data.getData() != null)
				filtered(data.getData());
			break;
		case REQUEST_CROP:
			// cropFile was set in filtered just before the crop intent was sent.
			back(cropFile);
			break;
		}
	}

	/** 相册或拍照取到的图,需要时先进滤镜界面 */
	private void picked(Uri uri) {
		if (isFilter && canUseFilter) {
			Intent intent = new Intent(this, ImageFilterActivity.class);
			intent.setData(uri);
			startActivityForResult(intent, REQUEST_FILTER);
			animationForNew();
		} else {
			filtered(uri);
		}
	}

	/** 需要时裁剪成正方形,否则直接交回 */
	private void filtered(Uri uri) {
		if (isCrop) {
			cropFile = newFile("crop_");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			// 没有裁剪程序时用原图
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, REQUEST_CROP);
				return;
			}
		}
		// Reached when cropping is off or no crop handler resolves; toFile may return null, which
		// back ignores.
		back(toFile(uri));
	}

	private void back(File file) {
		// Nothing is delivered when the file is null (a failed copy) or no callback is registered.
		if (uploadCall != null && file != null)
			uploadCall.gpuback(file);
	}

	/** file:直接用,content:复制到本地文件 */
	private File toFile(Uri uri) {
		// A file URI already names a local path, so it is used as is without copying; any other
		// scheme is read through the ContentResolver into a new local file.
		if ("file".equals(uri.getScheme()))
			return new File(uri.getPath());
		File file = newFile("pic_");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop; the 8192-byte buffer is
			// reused for each chunk.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (out != null) out.close(); } catch (Exception ignored) {}
			try { if (in != null) in.close(); } catch (Exception ignored) {}
			// Deletes the partly written copy so a failed read leaves no truncated image behind;
			// returning null makes the caller deliver nothing.
			file.delete();
			toast("读取图片失败");
			return null;
		}
		return file;
	}

	/** /sdcard/gexing下的新图片文件 */
	private File newFile(String prefix) {
		File dir = new File(Environment.getExternalStorageDirectory(), "gexing");
		dir.mkdirs();
		// Names join the prefix, the current time in milliseconds and .jpg; mkdirs does nothing
		// when the directory already exists.
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}
}
