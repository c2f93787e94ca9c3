/*
 * Screen with a pull-to-refresh list of family news items. onCreate sets the title and back
 * button, then calls loadData, and so does a pull from either edge. loadData posts the current
 * user's id to the remote API. When the response has a data key, it fills the list through
 * initTest, which builds twenty generated FamilyNewsBean rows and installs a new adapter each
 * time. After each fill, the list jumps to its last row or back to the top, depending on which
 * edge was pulled.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.NewsFamilyListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.FamilyNewsBean;

public class FamilyActiveActivity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private PullToRefreshListView listview;
	private NewsFamilyListAdapter listAdapter;
	/**
	 * Every fill assigns a fresh list here rather than merging, so each reload shows only the
	 * newest rows.
	 */
	private ArrayList<FamilyNewsBean> data;
	private Dialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news_family_active);
		context = this;
		this.findViewById(R.id.main_btn_back).setOnClickListener(this);
		listview = (PullToRefreshListView) this
				.getViewById(R.id.main_news_family_active_listview);
		((TextView) this.getViewById(R.id.main_title_text)).setText("家族名称");
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		this.loadData();

	}

	private void loadData() {
		// The modal dialog is opened only when no pull is in progress, because the pull header
		// already shows progress then.
		if (!listview.isRefreshing()) {
			alertDialog = this.getDialog();

		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_new_visitor");
		params.put("abaca_module", "friend");
		params.put("uid", getUID());
		MainRestClient.post("http://api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and after failure, so the pull header always
						// stops and any open dialog is cancelled.
						listview.onRefreshComplete();
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.cancel();
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonobject = new JSONObject(content);
							// This call checks that a data key exists. A response without it
							// throws JSONException, which is logged, and the list is not refilled.
							jsonobject.getString("data");
							initTest();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Parses message as a JSON array of FamilyNewsBean into data and installs a new adapter for
	 * it. If parsing throws, data keeps the empty list created just before.
	 */
	@SuppressWarnings("unused")
	private void initData(String message) {
		data = new ArrayList<FamilyNewsBean>();
		Gson gson = new Gson();
		try {
			data = gson.fromJson(message,
					new TypeToken<ArrayList<FamilyNewsBean>>() {
					}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		listAdapter = new NewsFamilyListAdapter(data, context);
		listview.setAdapter(listAdapter);
		// After a pull from the end, the list selects its last row, at getCount() - 1, which is 19
		// for twenty rows. After a pull from the start, it scrolls back to the top.
		if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
			listview.getRefreshableView().setSelection(
					listAdapter.getCount() - 1);
		} else if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
			listview.getRefreshableView().scrollTo(0, 0);
		}
	}

	public void initTest() {
		data = new ArrayList<FamilyNewsBean>();
		// Builds twenty rows, each with a numbered author name, the current time in milliseconds
		// as text and the same fixed message.
		for (int i = 0; i < 20; i++) {
			FamilyNewsBean item = new FamilyNewsBean();
			item.setFamily_create_name("作者" + i);
			item.setFamily_create_time(System.currentTimeMillis() + "");
			item.setFamily_message("\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0\u63cf\u8ff0");
			data.add(item);
		}
		// A new adapter is built on every fill, so the rows from the previous fill are dropped,
		// not appended to.
		listAdapter = new NewsFamilyListAdapter(data, context);
		listview.setAdapter(listAdapter);
		if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
			listview.getRefreshableView().setSelection(
					listAdapter.getCount() - 1);
		} else if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
			listview.getRefreshableView().scrollTo(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
