/*
 * Thin static wrapper that sends GET and POST requests through the AsyncHttpClient obtained from
 * MainRestClient. Each call queues the request, which completes later through responseHandler, and
 * then logs the full URL with its query string.
 */
package shouji.gexing.groups.plugin.profiles.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;

public class RestClient {
	/**
	 * Public and mutable: assigning a new client changes the one every later get and post uses.
	 */
	public static AsyncHttpClient client = MainRestClient.getInstance();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
		DebugUtils.error("url", AsyncHttpClient.getUrlWithQueryString(url,
				params));
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
		DebugUtils.error("url", AsyncHttpClient.getUrlWithQueryString(url,
				params));
	}
}
