/*
 * Keeps one lazily created AsyncHttpClient that every request in the app shares, along with its
 * cookies; get and post forward to it.
 */
package shouji.gexing.groups.main.application;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局唯一的http客户端,所有请求共用它的会话cookie
 */
public class MainRestClient {

	private static AsyncHttpClient client;

	/**
	 * Synchronized so concurrent first calls create only one client.
	 */
	public static synchronized AsyncHttpClient getInstance() {
		if (client == null)
			client = new AsyncHttpClient() {
				/** 每个请求用自己的context(父context共享cookie),并发请求不会互相读到对方的连接 */
				@Override
				protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
						String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
					// Wrapping the shared context as a parent gives each request its own
					// attributes while lookups still fall through to the shared one, including its
					// cookie store.
					super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
				}
			};
		return client;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Asynchronous: the handler is called later, not before this method returns.
		getInstance().get(url, params, responseHandler);
	}

	/** 参数里有文件时loopj自动按multipart上传 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getInstance().post(url, params, responseHandler);
	}
}
