/*
 * Lists hot topics fetched five at a time from the remote API, in a list that can only be pulled
 * from the top. onCreate wires the title, back button and pull listener, then starts the first
 * loadData. Each load sends the current pageid. initData then parses the data array with Gson and
 * advances pageid after a non-empty page. It either creates the adapter or merges the new topics
 * into the shared data list.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.HotTopicListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsHotTopicBean;

public class HotTopicActivity extends BaseActivity implements OnClickListener{
	
	private Context context;
	private HotTopicListAdapter listAdapter;
	private PullToRefreshListView listview;
	private ArrayList<NewsHotTopicBean> data = new ArrayList<NewsHotTopicBean>();
	private Dialog alertDialog;
	/**
	 * Next page to request, starting at 1. initData raises it by one only after a non-empty page
	 * arrives in PULL_FROM_START mode, so a failed or empty load asks for the same page next time.
	 */
	private int pageid = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news_hot_topic);
		context = this;
		listview = (PullToRefreshListView) this.getViewById(R.id.main_fragment_news_hot_topic_listview);
		((TextView)this.getViewById(R.id.main_title_text)).setText("热门话题");
		this.findViewById(R.id.main_back).setOnClickListener(this);
		// Only the top edge can be pulled, and each pull calls loadData with the current pageid.
		listview.setMode(Mode.PULL_FROM_START);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		loadData();
	}
	
	private void loadData() {
		// The modal dialog is opened only when no pull is active.
		if (!listview.isRefreshing()) {
			alertDialog = this.getDialog();
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_hottopic_list");
		params.put("pageid", "" + pageid);
		params.put("abaca_module", "message");
		// The page size is fixed at five topics per request.
		params.put("size", "5");
		String url = AsyncHttpClient.getUrlWithQueryString("http://api.example/t/index.php", params);
		DebugUtils.syso(url);
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The data field must hold a JSON array. A response without it throws
					// JSONException, which is logged, and the list is left untouched.
					String message = new JSONObject(content).getString("data");
					initData(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the pull header and the dialog
				// are always cleared.
				listview.onRefreshComplete();
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		});
	}
	
	private void initData(String message) {
		ArrayList<NewsHotTopicBean> newData = new ArrayList<NewsHotTopicBean>();
		Gson gson = new Gson();
		try {
			newData = gson.fromJson(message, new TypeToken<ArrayList<NewsHotTopicBean>>(){}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		// An unparseable or empty page returns before pageid changes, so the same page is
		// requested again.
		if (newData == null || newData.size() <= 0) {
			return;
		}
		if(listview.getCurrentMode() == Mode.PULL_FROM_START) {
			pageid ++;
		}
		// Example: after a first page of five, pageid is 2. The next pull from the top fetches
		// page 2 and places those five topics ahead of the current five, giving ten rows and
		// pageid 3.
		if (listAdapter != null) {
			if(listview.getCurrentMode() == Mode.PULL_FROM_START) {
				data.addAll(0, newData);
			}else {
				data.addAll(newData);
			}
			listAdapter.setData(data);
			listAdapter.notifyDataSetChanged();
		}else {
			data.addAll(newData);
			listAdapter = new HotTopicListAdapter(data, context);
			listview.getRefreshableView().setAdapter(listAdapter);
			// On the first fill, the selection moves to position getCount(), which is five for a
			// first page of five topics.
			listview.getRefreshableView().setSelection(listAdapter.getCount());
		}
		if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
			listview.getRefreshableView().setSelection(listview.getRefreshableView().getBottom());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			// A synthetic back key-down is sent, so this button shares the hardware back key's
			// handling.
			this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;

		default:
			break;
		}
	}
}
