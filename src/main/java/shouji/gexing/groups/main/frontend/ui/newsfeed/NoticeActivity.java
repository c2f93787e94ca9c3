/*
 * Shows the current user's system notices in a pull-to-refresh list that loads more rows when
 * pulled up from the bottom. loadData asks for ten notices per call; once the list holds any, it
 * anchors on the id of the last notice loaded. onSuccess passes the response's "data" value to
 * initData, which creates the adapter on the first non-empty batch and appends later batches. A
 * blocking dialog appears only for loads not started by a pull, and onFinish ends the pull
 * animation and dismisses it.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.NewsNoticeAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NoticeBean;

/**
 * 描述：（系统通知）
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private PullToRefreshListView listview;
	private NewsNoticeAdapter listAdapter;
	private ArrayList<NoticeBean> data;

	private Dialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_news_family_active);

		context = this;

		findViewById(R.id.main_btn_back).setOnClickListener(this);
		findViewById(R.id.main_back).setOnClickListener(this);

		listview = (PullToRefreshListView) getViewById(R.id.main_news_family_active_listview);

		TextView tvtitle = (TextView) getViewById(R.id.main_title_text);
		tvtitle.setText("系统通知");

		// Pulling up from the bottom stamps the current date and time as the last-updated label,
		// then loads the next batch.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				loadData();

			}

		});

		loadData();
	}

	private void loadData() {

		if (!listview.isRefreshing()) { // 刷新时不显示加载层
			// The dialog field is replaced on each non-pull load, and onFinish dismisses whichever
			// dialog is current.
			alertDialog = getDialog();
		}

		RequestParams params = new RequestParams();

		params.put("abaca_action", "api_system_message");
		params.put("abaca_module", "message");
		params.put("uid", getUID());
		params.put("size", "10");
		// The first request sends no pid. After a batch whose last notice has id 30, the next
		// request carries pid 30.
		if (data != null && data.size() > 0) {
			params.put("pid", data.get(data.size() - 1).getNoticeId());
		}

		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php", params));

		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				listview.onRefreshComplete();
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					String message = new JSONObject(content).getString("data");

					// A missing "data" key throws inside the try; that error, like any parse
					// error, is only printed, and the list stays as it was.
					if (message != null && !"".equals(message)) {
						initData(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure only shows a toast; onFinish still closes the dialog and the
				// pull animation.
				toast("加载数据失败!");
			}

		});
	}

	@SuppressWarnings("unchecked")
	private void initData(String message) {
		ArrayList<NoticeBean> newsdata = new ArrayList<NoticeBean>();
		Gson gson = new Gson();
		try {
			newsdata = gson.fromJson(message, new TypeToken<ArrayList<NoticeBean>>() {
			}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		if (newsdata != null && newsdata.size() > 0) {
			if (listAdapter == null) {
				// The first parsed list becomes data itself, and later batches are appended to it
				// in place. An empty batch changes nothing, so the list stays unchanged once the
				// server has no more notices.
				data = newsdata;
				listAdapter = new NewsNoticeAdapter(data, context);
				listview.setAdapter(listAdapter);
			} else {
				data.addAll(newsdata);
				listAdapter.setList(data);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
		case R.id.main_btn_back:
			// Both back buttons dispatch a synthetic back key-down event, which is handled like a
			// hardware back press.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		default:
			break;
		}
	}
}
