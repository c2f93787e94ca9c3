/*
 * Shows a list of users, such as recent visitors or followers, fetched in one request from the
 * friend module, and opens a user's personal card on tap. onCreate takes the action and uid from
 * intent extras, lets a JSON data extra override both, wires the list and calls loadData. Each
 * load, whether first or from a pull at either end, replaces data and the adapter wholesale
 * through initData.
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
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.UserListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsUserBean;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/**
 * 最新访客、关注我的（ 显示个性卡）
 * 
 */

public class VisitorActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private PullToRefreshListView listview;
	private Dialog alertDialog;
	private String abaca_action = "";
	private String uid = "";
	private UserListAdapter listAdapter;
	private ArrayList<NewsUserBean> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news_visitor);
		context = this;

		findViewById(R.id.main_btn_back).setOnClickListener(this);
		findViewById(R.id.main_back).setOnClickListener(this);

		listview = (PullToRefreshListView) getViewById(R.id.main_news_visitor_listview);

		TextView tvtitle = (TextView) getViewById(R.id.main_title_text);
		tvtitle.setText(getIntent().getStringExtra("title"));
		// Setup continues whether or not the user is logged in.
		if (!isLogin()) {
			doLogin();
		}

		abaca_action = getIntent().getStringExtra("abaca_action");
		uid = getIntent().getStringExtra("uid");

		// 如果传递的数据不为空，则解析
		String jsonData = getIntent().getStringExtra("data");
		// The JSON extra wins over the plain extras; if it lacks uid, abaca_action is already
		// overwritten while uid keeps the plain extra's value. Actions other than the two named
		// keep the title taken from the title extra.
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				abaca_action = jsonObject.getString("abaca_action");
				uid = jsonObject.getString("uid");
				if ("api_lastest_attetionme".equals(abaca_action)) {
					tvtitle.setText("关注我的");
				} else if ("api_new_visitor".equals(abaca_action)) {
					tvtitle.setText("最近访客");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both pull directions call the same loadData, which sends no paging parameters, so either
		// pull reloads the whole list.
		listview.setMode(Mode.BOTH);
		View listbottom = LayoutInflater.from(context).inflate(
				R.layout.main_list_bottom_bg, null);
		listview.getRefreshableView().addFooterView(listbottom);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		listview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int p = position
								- listview.getRefreshableView()
										.getHeaderViewsCount();// 这类listview添加头部后position值改变
						// The bounds check also ignores taps on the footer view, whose adjusted
						// position equals data.size().
						if (data == null || p < 0 || p >= data.size()) {
							return;
						}
						NewsUserBean bean = data.get(p);
						Intent intent = new Intent();
						intent.putExtra("uid", bean.getUid());
						intent.setClass(context, PersonalCardActivity.class);
						startActivity(intent);
						animationForNew();
					}
				});

		loadData();
	}

	private void loadData() {
		// Without an action no request is sent, so the list stays empty.
		if (abaca_action == null || "".equals(abaca_action)) {
			return;
		}
		// Only loads not started by a pull show the progress dialog.
		if (!listview.isRefreshing()) {
			alertDialog = this.getDialog();
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", abaca_action);
		params.put("abaca_module", "friend");
		params.put("uid", uid);

		String url = AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php",
				params);
		DebugUtils.syso(url);
		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// Failures show nothing to the user; onFinish below still ends the refresh and
				// closes the dialog.
				super.onFailure(error, content);
			}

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
					JSONObject jsonObject = new JSONObject(content);
					String message = jsonObject.getString("data");
					initData(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 显示数据
	private void initData(String message) {
		// If parsing throws, data stays the empty list made here, and the list shows no rows.
		data = new ArrayList<NewsUserBean>();
		Gson gson = new Gson();
		try {
			data = gson.fromJson(message,
					new TypeToken<ArrayList<NewsUserBean>>() {
					}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		// A fresh adapter is made for each load, so the new reply fully replaces the earlier rows.
		listAdapter = new UserListAdapter(context, data);
		listview.setAdapter(listAdapter);
		// After a pull from the end the last row is selected (count minus one); after a pull from
		// the start the list view is scrolled back to its origin.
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
		case R.id.main_btn_back:// 返回
		// Both back buttons send the same synthetic back key press.
		case R.id.main_back:// 返回
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;
		}
	}
}
