/*
 * Wraps the mate server calls, each building RequestParams, logging the full query URL through
 * DebugUtils and issuing an asynchronous request on the shared MainRestClient instance. Most
 * endpoints come from MateInterfaceEnumerate and report back through the caller's
 * AsyncHttpResponseHandler, so results arrive on that handler rather than as return values.
 * Coordinates and numeric values are sent as strings. sendBoradcast instead uses a fixed URL and
 * the static MainRestClient.get with no handler, so its response is ignored.
 */
package shouji.gexing.groups.plugin.mate.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.plugin.mate.service.interfaceconfig.MateInterfaceEnumerate;

/**
 * 连接网络，提供连接方法
 *
 */
public class DataDownload {
	/**
	 * 查询个人数据
	 * @param uid
	 * @param call
	 */
	public void getMyInfoByUID(String uid, AsyncHttpResponseHandler call) {
		// Resolves the endpoint URL from the enum constant.
		String url = MateInterfaceEnumerate.GEXING_APP_GET_MY_INFO.toUrlString();

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		AsyncHttpClient client = MainRestClient.getInstance();
		// Logs the same URL with the query string appended that the GET below will request.
		DebugUtils.syso("查询个人：" + client.getUrlWithQueryString(url, params));
		// Returns at once; success or failure is delivered to call.
		client.get(url, params, call);
	}
	/**
	 * 分享点到个人
	 * @param fid 朋友id
	 * @param latitude 所在纬度
	 * @param longitude 所在经度
	 * @param content 描述
	 * @param title 标题
	 * @param call 请求结果的回调
	 */
	public void shareMyPoint(String fid, double latitude, double longitude, String content, String title, AsyncHttpResponseHandler call) {
		// Uses the same endpoint as registerJipushMessage but sends coordinates and display fields
		// too.
		String url = MateInterfaceEnumerate.GEXING_APP_REGISTER_JIPUSH_MESSAGE.toUrlString();

		RequestParams params = new RequestParams();
		params.put("fid", fid);
		// Fixed values are sent for type and the gn_ fields regardless of the arguments.
		params.put("type", "3");
		// Double to string uses Java formatting, so 39.9 is sent as "39.9" but 0.0005 becomes
		// "5.0E-4".
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("content", content);
		params.put("desc", title);
		params.put("gn_type", "0");
		params.put("gn_isshow", "false");
		params.put("gn_activity", "");
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
	/**
	 * 发送广播推送
	 * @param sendno 特征码，说明是谁给谁
	 */
	public void sendBoradcast(String sendno) {
		String url = "http://api.mateapp.example/t/index.php?abaca_action=api_receive_push&abaca_module=user";
		RequestParams params = new RequestParams();
		params.put("sendno", sendno);
		// Null handler: the request is sent but nothing receives its result.
		MainRestClient.get(url, params, null);
		
	}
	/**
	 * 查询当前用户的朋友当前所在的位置
	 * @param uid 用户的id 
	 * @param latitude 纬度 
	 * @param longitude 经度 
	 */
	public void getMyFriendsByGPS(String uid,double latitude, double longitude, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_FIND_MYFRIENDS.toUrlString();

		RequestParams params = new RequestParams();
		// Same string conversion as in shareMyPoint, so very small or very large values use
		// exponent form.
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("uid", uid);
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
	/**
	 * 摇一摇查找用户
	 * @param uid
	 * @param latitude
	 * @param longitude
	 * @param call
	 */
	public void sendSake(String uid, double latitude, double longitude, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_FIND_USER_BYSAKE.toUrlString();
	
		RequestParams params = new RequestParams();
		// String concatenation turns a null uid into the text "null" rather than omitting it.
		params.put("uid", "" + uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
	/**
	 * 申请成为朋友
	 * @param uid
	 * @param latitude
	 * @param longitude
	 * @param call
	 */
	public void applyFriend(String uid, double latitude, double longitude, AsyncHttpResponseHandler call) {
		// Shares its endpoint and parameters with sendSake; only the HTTP method differs.
		String url = MateInterfaceEnumerate.GEXING_APP_FIND_USER_BYSAKE.toUrlString();
		
		RequestParams params = new RequestParams();
		params.put("uid", "" + uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		// Sends the parameters as a POST body instead of a query string.
		client.post(url, params, call);
	}
	/**
	 * 删除好友
	 * @param fid 好友id
	 */
	public void delMyFriend(String fid, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_DEL_MYFRIENDS.toUrlString();

		RequestParams params = new RequestParams();
		params.put("fid", "" + fid);
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
	/**
	 * 设置位置点
	 * @param uid 用户的id
	 * @param type 类型
	 * @param latitude 用户地到的纬度
	 * @param longitude 用户地到的经度
	 * @param desc 地理位置描述
	 */
	public void setPoint(String uid, int type, double latitude, double longitude, String desc, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_SET_POINT.toUrlString();
	
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type + "");
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		// The same description is sent as both desc and content; a null desc becomes "null".
		params.put("desc", desc + "");
		params.put("content", desc + "");
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
	/**
	 * 成为朋友
	 * @param fid 好友id
	 */
	public void addFriend(String fid, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_ADD_USER_BYSAKE.toUrlString();

		RequestParams params = new RequestParams();
		params.put("fid", fid);
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}

	/**
	 * 推送消息，只发送当前用户id、fid和type
	 * @param fid 发送人id
	 * @param type 消息的类型
	 */
	public void registerJipushMessage(String fid, int type, boolean gn_isshow, int gn_type, String gn_activity, AsyncHttpResponseHandler call) {
		String url = MateInterfaceEnumerate.GEXING_APP_REGISTER_JIPUSH_MESSAGE.toUrlString();

		RequestParams params = new RequestParams();
		// The sender id comes from the signed-in user, so a current user must exist before this is
		// called.
		params.put("uid", GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
		params.put("fid", fid);
		// Only uid, fid and type are sent.
		params.put("type", type + "");
		AsyncHttpClient client = MainRestClient.getInstance();
		DebugUtils.syso(client.getUrlWithQueryString(url, params));
		client.get(url, params, call);
	}
}
