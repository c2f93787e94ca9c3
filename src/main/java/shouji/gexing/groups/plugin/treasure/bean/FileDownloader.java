package shouji.gexing.groups.plugin.treasure.bean;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: fetches url into saveDir under the url's file name, reporting the bytes done so far.
 * Runs on the caller's thread; one connection whatever threadNum says.
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private volatile boolean exit = false;

	/** Asks the server for the size (Content-Length, -1 when unknown) without reading the body. */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new RuntimeException("下载失败: HTTP " + code);
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
	}

	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载 **/
	public void exit() {
		exit = true;
	}

	/** Downloads the file; returns the bytes written, fewer than the size if exit() was called. */
	public int download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		int done = 0;
		InputStream in = conn.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(saveFile);
		} catch (Exception e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (listener != null) {
					listener.onDownloadSize(done);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return done;
	}
}
