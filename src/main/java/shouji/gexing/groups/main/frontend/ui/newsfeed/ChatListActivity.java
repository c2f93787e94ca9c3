/*
 * Shows the user's private-message conversations in a pull-to-refresh list that pages through a
 * remote chat API, calling doLogin first when isLogin is false. onCreate wires the views and
 * starts an initial load. Pulls in either direction and the edit button also call loadData, which
 * builds its query from the shared data list and the last page number p. The response handler
 * passes the parsed list to initData, which either creates the adapter or merges the new entries
 * at the head or tail. Tapping a row clears its unread count and opens NewsSendActivity for that
 * conversation.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.NewsChatListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.ChatModel;

public class ChatListActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView listview;
	private NewsChatListAdapter listAdapter;
	/**
	 * This is the list the adapter shows. initData replaces it on the first successful fill after
	 * the adapter is cleared, and otherwise grows it in place.
	 */
	private ArrayList<ChatModel> data = new ArrayList<ChatModel>();
	/**
	 * Holds the pagenum from the last response. A pull from the end requests page p + 1.
	 */
	private int p = 0;
	private Context context;
	private Dialog alertDialog;
	/**
	 * The edit button sets this so that the next request sends an empty pid. onFinish clears it
	 * whether the request succeeded or failed.
	 */
	private boolean isclick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news_chat_list);
		context = this;
		if (!isLogin()) {
			this.doLogin();
		}
		this.findViewById(R.id.main_back).setOnClickListener(this);
		listview = (PullToRefreshListView) this
				.getViewById(R.id.main_news_chat_listview);
		((TextView) this.getViewById(R.id.main_title_text)).setText("私信");
		this.findViewById(R.id.main_edit).setOnClickListener(this);
		// With BOTH, the list can be pulled from the top and from the bottom. loadData and
		// initData tell the two apart through getCurrentMode.
		listview.setMode(Mode.BOTH);
		View listbottom = LayoutInflater.from(context).inflate(
				R.layout.main_list_bottom_bg, null);
		listview.getRefreshableView().addFooterView(listbottom);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		listview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row positions count the list's header views, so they are subtracted to
						// index into data. For example, with one header view, position 3 maps to
						// data index 2.
						int p = position
								- listview.getRefreshableView()
										.getHeaderViewsCount();
						// the footer view is not a chat entry
						if (p < 0 || p >= data.size()) {
							return;
						}
						ChatModel bean = data.get(p);
						// The count is zeroed on the bean shared with the adapter, so the
						// notifyDataSetChanged in onResume redraws the row without its unread
						// count.
						bean.setNew_num(0);
						Intent intent = new Intent();
						intent.putExtra("nickname", bean.getNickname());
						intent.putExtra("tid", bean.getFrom_uid());
						intent.putExtra("dialogid", bean.getInfoId());
						intent.setClass(context, NewsSendActivity.class);
						startActivity(intent);
						animationForNew();
						data.set(p, bean);
					}
				});
		// The first load runs with isRefresh false, so it requests page 1 with an empty pid. It
		// also shows the modal dialog because no pull is in progress.
		this.loadData(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private void loadData(final boolean isRefresh) {

		// The modal dialog is opened only when no pull is active. During a pull, only the list's
		// own refresh header shows progress.
		if (!listview.isRefreshing()) {
			alertDialog = this.getDialog();

		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_chat_list");
		params.put("abaca_module", "chat");
		int page = 1;
		String pid = "";
		// Example: pulling from the end with p = 2 and 30 chats loaded requests page 3, with pid
		// set to the id of data.get(29). Pulling from the start keeps page 1 and sends the id of
		// data.get(0).
		if (isRefresh) {
			if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
				page = p + 1;
			}
			if (data != null && data.size() > 0) {

				if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
					pid = data.get(data.size() - 1).getId();
				} else {
					pid = data.get(0).getId();
				}
			} else {
				pid = "";
			}

		}
		// This overrides whatever pid was chosen above, so the edit button's reload is not
		// anchored to an existing entry.
		if (isclick) {
			pid = "";
		}
		params.put("pid", pid);
		params.put("p", page + "");
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(
				"http://api.example/t/index.php", params));
		MainRestClient.get("http://api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the pull header,
						// isclick and the dialog are reset even when the request fails.
						listview.onRefreshComplete();
						isclick = false;
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// The response nests the chat list as a string under data.list and the
							// page number under data.pagenum. A missing key throws JSONException,
							// which is logged, and the list is left unchanged.
							String message = new JSONObject(content)
									.getString("data");
							JSONObject jsonObject = new JSONObject(message);
							String data = jsonObject.getString("list");
							p = jsonObject.getInt("pagenum");
							initData(data, isRefresh);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	private void initData(String message, boolean isrefresh) {

		ArrayList<ChatModel> newdata = new ArrayList<ChatModel>();
		Gson gson = new Gson();
		try {
			newdata = gson.fromJson(message,
					new TypeToken<ArrayList<ChatModel>>() {
					}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		// If the list fails to parse or comes back empty, the method returns early, so the rows
		// already shown stay as they are.
		if (newdata == null || newdata.size() <= 0) {
			return;
		}
		// With no adapter, the parsed list becomes data itself. Otherwise, a pull from the end
		// appends the entries and a pull from the start puts them first.
		if (listAdapter == null) {
			data = newdata;
			listAdapter = new NewsChatListAdapter(context, data);
			listview.setAdapter(listAdapter);
		} else {
			if (isrefresh
					&& listview.getCurrentMode() == Mode.PULL_FROM_END) {
				data.addAll(newdata);
			} else if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
				data.addAll(0, newdata);
			}
			listAdapter.setData(data);
			listAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			// A synthetic back key-down is sent, so this button goes through the same handling as
			// the hardware back key.
			this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;
		case R.id.main_edit:
			// Clearing the adapter makes the next initData replace data with the response instead
			// of merging into it.
			isclick = true;
			listAdapter = null;
			listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
			listview.setRefreshing();
			loadData(true); // this library's setRefreshing only shows the header
			break;
		default:
			break;
		}
	}
}
