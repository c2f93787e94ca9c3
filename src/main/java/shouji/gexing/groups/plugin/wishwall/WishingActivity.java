/*
 * Loads wishes from the server four at a time and shows them, one page per request. onCreate
 * builds the response handler and wires the click listener, then requests page 1. Each click on
 * wish_record advances default_start and requests the next page. The handler parses the reply into
 * the inherited wishes list and refreshes the views, or shows a toast when the page is empty. It
 * also brackets each request with the needRecord flag.
 */
package shouji.gexing.groups.plugin.wishwall;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyTopicListItem;
import shouji.gexing.groups.plugin.wishwall.bean.WishRsponseBean;

public class  WishingActivity extends RecordAcitivity{
     private WishRsponseBean bean;

     public int default_start = 1;
     public static final int DEFAULT_COUNT = 4;
	/** 缺省数据处理器 */
	private DefaultDataResponseHandler defaultHandler;
	/**
	 * 缺省数据的处理器
	 * 
	 */
	class DefaultDataResponseHandler extends AsyncHttpResponseHandler {

		DefaultDataResponseHandler() {
		}

		@Override
		public void onStart() {
			// needRecord stays false from the start of a request until onFinish sets it back to
			// true.
			needRecord = false;
		}

		@Override
		public void onSuccess(String content) {
			try {
				Gson mGson = new Gson();
				// The body is parsed twice, once for the code and once for data; a malformed body
				// or a missing key throws and is routed to onFailure by the catch.
				String code = new JSONObject(content).getString("code");
				if (code.equals("E0000000")) {
					JSONObject data = (JSONObject) new JSONObject(content).get("data");
					 // The new page replaces wishes entirely, so items from the previous page are
					 // not kept.
					 wishes = (List) mGson.fromJson(data.getString("bbs"), new TypeToken<ArrayList<FamilyTopicListItem>>() {
					}.getType());
					if(wishes.isEmpty() && default_start == 1){
						toast("当前还没有人许愿,赶紧去许个愿望吧");
					}else if(default_start > 1 && wishes.isEmpty()){
						toast("已经没有更多的愿望");
						default_start = 0;
					}
					// An empty page skips randomView and initText, leaving the views showing the
					// earlier wishes.
					if(!wishes.isEmpty()){
						randomView();
						initText();
					}
				}
			} catch (Exception e) {
				onFailure(e, content);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Failures go through onFinish so the flag is restored and any dialog still showing is
			// cancelled.
			onFinish();
		}

		@Override
		public void onFinish() {
			needRecord = true;
			if (baseDialog != null && baseDialog.isShowing()) {
				baseDialog.cancel();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultHandler = new DefaultDataResponseHandler();
		initView();
		setListener();
		loadData(default_start, DEFAULT_COUNT);
	}
	@Override
	public void setListener() {
		super.setListener();
		wish_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
	}
	protected void loadData(int start,int count) {
		// The dialog is kept in baseDialog so that onFinish can cancel it once the response
		// arrives.
		baseDialog = getDialog();
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_bbs_list");
		params.put("abaca_module", "bbs");
		params.put("jid", JID);
		// For example, onCreate sends p=1 and size=4, and the first click on wish_record sends
		// p=2.
		params.put("p", "" + start);
		params.put("size", String.valueOf(count));
		MainRestClient.get("http://groups-app.example/t/index.php",params, defaultHandler);
	}
	@Override
	public void initView(){
		super.initView();
		logo.setBackgroundResource(R.drawable.wish_logo);
	}
	@Override
	void reloadData() {
		// Pages start at 1, so the first click asks for page 2. The counter advances even when
		// that page comes back empty; an empty later page sends the next click back to page 1.
		default_start++;
		loadData(default_start, DEFAULT_COUNT);
	}
}
