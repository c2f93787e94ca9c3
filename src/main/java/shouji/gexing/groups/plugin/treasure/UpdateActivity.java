/*
 * Downloads an app package for a given version to external storage, or to the app cache when space
 * is short, and shows progress and then an install prompt as notifications. Callers set the URL,
 * version and expected size with setUrl, setVersion and setSize before calling updateVersion.
 * updateVersion stores the target file path in the "newVersion" preferences and starts a
 * DownloadTask on a new thread. The task sends percent updates (what 1), completion (0) or failure
 * (-1) to UIHander, which updates the notifications. On completion a per-version flag is saved in
 * the same preferences, so a later run skips the download and goes straight to the install prompt.
 */
package shouji.gexing.groups.plugin.treasure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.RemoteViews;

import java.io.File;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.bean.DownloadProgressListener;
import shouji.gexing.groups.plugin.treasure.bean.FileDownloader;

/**
 * 检查新版本
 * */
public abstract class UpdateActivity extends ModelActivity {
	/**
	 * Created lazily by the first updateVersion call; the handler uses it, so any message sent
	 * before that call would dereference null.
	 */
	NotificationManager manager;
	Notification notif;
	String path;
	String newVersion;
	/**
	 * True while a download runs; progress messages are only posted while it is set, and messages
	 * 0 and -1 clear it.
	 */
	boolean isDownload;
	DownloadTask task;
	public int downloadFileSize;
	int fileSize, downloadResult;
	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread that builds
	 * the activity, and handleMessage runs there.
	 */
	UIHander handler = new UIHander();
	public static final int MODE_R = 1;
	public static final int MODE_W = 2;
	public static final int MODE_WR = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void updateVersion() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File saveDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			// Free space is measured in kilobytes and compared directly with downloadFileSize. If
			// the external directory falls short, the cache directory is tried, and the download
			// is abandoned if that is also too small.
			if (saveDir == null || getAvailaleSize(saveDir)<downloadFileSize) {
				saveDir = getCacheDir();
				if(getAvailaleSize(saveDir)<downloadFileSize){
					toast("您的手机内存不足。无法完成下载");
					return;
				}
			}
			isDownload = true;
			// A notification built on an earlier call is reposted with its existing content view
			// rather than rebuilt.
			if (notif != null) {
				manager.notify("gexing_group", 0, notif);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						KeyActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notif = new Notification();
				notif.icon = R.drawable.icon;
				notif.tickerText = "正在下载中...";
				notif.contentView = new RemoteViews(getPackageName(),
						R.layout.content_view);
				notif.contentIntent = pIntent;
				manager.notify("gexing_group", 0, notif);
			}
			SharedPreferences sp = getSharedPreferences("newVersion",
					MODE_PRIVATE);
			// Stores the target path under "apkPath-" plus the version so getOpenIntent can find
			// the file later. For example, with a URL ending in "/app.apk" the text after the last
			// slash gives "app.apk". With no slash, lastIndexOf returns -1, so the whole path is
			// used.
			sp.edit()
					.putString(
							"apkPath-" + newVersion,
							saveDir.getAbsolutePath()
									+ "/"
									+ path.substring(path.lastIndexOf("/") + 1))
					.commit();
			download(path, saveDir);
		}
	}

	/** 下载升级 */
	private void download(String path, File saveDir) {
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();
	}

	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		public void exit() {
			if (loader != null)
				loader.exit();
		}

		public void run() {
			try {
				SharedPreferences sp = getSharedPreferences("newVersion",
						MODE_PRIVATE);
				// Set to true by message 0 once this version has finished downloading. When it is
				// true, no loader is created and completion is reported at once.
				boolean hasNew = sp.getBoolean(newVersion, false);
				if (!hasNew) {
					loader = new FileDownloader(getApplicationContext(), path,
							saveDir, 1);
					fileSize = loader.getFileSize();
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							if (isDownload) {
								Message msg = new Message();
								msg.what = 1;
								// The percentage is bytes so far divided by the total size. For
								// example, 512 of 2048 gives 0.25, then 25.
								float num = (float) size / fileSize;
								int result = (int) (num * 100);
								msg.getData().putInt("result", result);
								downloadResult = result;
								handler.sendMessage(msg);
							}
						}
					});
				}
				// Sent once loader.download has returned, or straight away when the file already
				// exists.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from getFileSize, cancels the progress
				// notification.
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}
	}

	private final class UIHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int result = msg.getData().getInt("result");
				// Reuses the progress notification's RemoteViews; notify must be called again for
				// the change to appear.
				notif.contentView.setTextViewText(R.id.content_view_tv_text,
						result + "%");
				notif.contentView.setProgressBar(R.id.content_view_pb, 100,
						result, false);
				manager.notify("gexing_group", 0, notif);
				break;
			case 0:
				isDownload = false;
				// Replaces the progress notification (id 0) with a completion one (id 1) under the
				// same tag; tapping it opens the installer through getOpenIntent.
				manager.cancel("gexing_group", 0);
				SharedPreferences sp = getSharedPreferences("newVersion",
						MODE_PRIVATE);
				sp.edit().putBoolean(newVersion, true).commit();
				manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				long when = System.currentTimeMillis();
				Notification notification = new Notification(R.drawable.icon,
						"已下载完成", when);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				PendingIntent contentIntent = null;
				contentIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, getOpenIntent(), 0);

				notification.setLatestEventInfo(getApplicationContext(),
						"点击安装", "点击安装apk", contentIntent);
				manager.notify("gexing_group", 1, notification);// 发出报警通知
				break;
			case -1:
				isDownload = false;
				manager.cancel("gexing_group", 0);
				break;
			}
		}
	}

	public long getAvailaleSize(File file) {
		if (file == null)
			return 0;

		StatFs stat = new StatFs(file.getPath());
		long blocSize = stat.getBlockSize();
		long availaBlock = stat.getAvailableBlocks();

		// Multiplies in long before dividing. For example, 1000 blocks of 4096 bytes give
		// 4,096,000 bytes, or 4000 KB. A null file yields 0.
		return availaBlock * blocSize / 1024;
	}

	public Intent getOpenIntent() {
		SharedPreferences sp = getSharedPreferences("newVersion", MODE_PRIVATE);
		// Reads the path that updateVersion saved for the same newVersion, so the version must not
		// change between the two calls.
		String path = sp.getString("apkPath-" + newVersion, "");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		// Uses the package-archive MIME type so the system hands the file to the package
		// installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	void setSize(int downloadFileSize) {
		this.downloadFileSize = downloadFileSize;
	}

	void setUrl(String path) {
		this.path = path;
	}

	void setVersion(String newVersion) {
		this.newVersion = newVersion;
	}

}
