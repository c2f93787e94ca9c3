/*
 * Wraps each remote call of the visit module. Every method looks up its endpoint in
 * FInterfaceEnumerate, packs its arguments into RequestParams, logs the full URL with query string
 * through DebugUtils.syso, and sends the request on the shared MainRestClient instance. No method
 * returns a result: answers arrive through the AsyncHttpResponseHandler the caller passes in, so
 * parsing and UI work stay with the caller.
 */
package shouji.gexing.groups.plugin.visit.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;
import shouji.gexing.groups.plugin.visit.service.interfaceconfigs.FInterfaceEnumerate;

public class DataDownload  {

	
	
	
	/**
	 * 获取附近的到
	 * @param contient 半径
	 * @param lat 纬度
	 * @param lon 经度
	 */
	public void getConversationList(int contient,double lat,double lon,AsyncHttpResponseHandler call){
		String mServerGetPointsCommand = FInterfaceEnumerate.GEXING_APP_GET_CONVERSATION_LIST
				.toUrlString();

		RequestParams mParams = new RequestParams();

		// Numbers become text by joining them with "": a radius of 500 becomes "500" and a
		// latitude of 39.9 becomes "39.9".
		mParams.put("radius", "" + contient);
		mParams.put("latitude", "" + lat);
		mParams.put("longitude", "" + lon);
		AsyncHttpClient client = MainRestClient
				.getInstance();
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(mServerGetPointsCommand, mParams));
		client.post(mServerGetPointsCommand, mParams, call);
	}
	
	/**
	 * 获取我的到
	 * @param uid 用户ID
	 */
	public void getMyConversationList(String uid,AsyncHttpResponseHandler call){
		String mServerGetPointsCommand = FInterfaceEnumerate.GEXING_APP_GET_MY_CONVERSATION_LIST
				.toUrlString();

		RequestParams mParams = new RequestParams();

		mParams.put("uid", uid);
		AsyncHttpClient client = MainRestClient
				.getInstance();
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(mServerGetPointsCommand, mParams));
		client.post(mServerGetPointsCommand, mParams, call);
	}
	
	/**
	 * 根据ID获取该到的详细回复
	 * @param tid 到的ID
	 */
	public void getConversationListByID(String tid,AsyncHttpResponseHandler call){
		String mServerGetPointsCommand = FInterfaceEnumerate.GEXING_APP_GET_CONVERSATION_DETAIL
				.toUrlString();

		RequestParams mParams = new RequestParams();
		// Sent as given. VisitListActivity passes the tid from its Intent or its default "1".
		mParams.put("tid", tid);

		AsyncHttpClient client = MainRestClient
				.getInstance();
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(mServerGetPointsCommand, mParams));
		client.post(mServerGetPointsCommand, mParams, call);
	}
	
	
	/**
	 * 发送一游
	 */
	public void sendVisitMsg(ConversationBean item,AsyncHttpResponseHandler call){
		String mServerGetPointsCommand = FInterfaceEnumerate.GEXING_APP_SAVE_CONVERSATION
				.toUrlString();

		RequestParams mParams = new RequestParams();
		
		// Every field is read from the bean and joined with "", so numbers go as their decimal
		// text and a null object field reaches the server as the text "null".
		mParams.put("latitude", "" + item.getLatitude());
		mParams.put("longitude", "" + item.getLongitude());
		mParams.put("pointname", "" + item.getPointname());
		mParams.put("pointtype", "" + item.getPointtype());
		mParams.put("title", "" + item.getTitle());
		mParams.put("content", "" + item.getContent());
		mParams.put("uid", "" + item.getUid());
		// src is always sent empty.
		mParams.put("src", "");
		mParams.put("rid", "" + item.getRid());

		AsyncHttpClient client = MainRestClient
				.getInstance();
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(mServerGetPointsCommand, mParams));
		// The three lookups above use post, but saving uses get, so these parameters travel in the
		// URL query string.
		client.get(mServerGetPointsCommand, mParams, call);
		
	}
	
}
