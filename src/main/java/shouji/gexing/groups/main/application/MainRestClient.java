package shouji.gexing.groups.main.application;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局唯一的http客户端,所有请求共用它的会话cookie
 */
public class MainRestClient {

	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient getInstance() {
		if (client == null)
			client = new AsyncHttpClient();
		return client;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getInstance().get(url, params, responseHandler);
	}

	/** 参数里有文件时loopj自动按multipart上传 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getInstance().post(url, params, responseHandler);
	}
}
