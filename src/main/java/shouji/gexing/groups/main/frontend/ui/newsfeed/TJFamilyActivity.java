/*
 * Shows recommended families as an expandable list: each group comes from a paged server reply,
 * and each child opens that family's home screen. onCreate wires the pull-to-refresh list and
 * calls loadData. loadData's asynchronous handler passes the reply's data field to initData, which
 * parses it, merges it into the shared data list and expands every group. A successful non-empty
 * load advances pageid, so a later pull-down asks for the next page and prepends what comes back.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.TJFamilyListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.FamilyBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsFamilyBean;

/**
 * 推荐家族
 * 
 */

public class TJFamilyActivity extends BaseActivity implements
		OnClickListener{

	private Context context;
	private Dialog alertDialog;
	private SharedPreferences sp;
	private PullToRefreshExpandableListView listview;
	private TJFamilyListAdapter listAdapter;
	/**
	 * Holds the groups on screen; after the first load it is the same list instance given to the
	 * adapter, so later merges change what the adapter shows.
	 */
	private ArrayList<NewsFamilyBean> data;
	private int pageid = 1;// 展示页数
	private String size = "5";// 每页展示的条数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_news_tj_family);

		context = this;

		sp = PreferenceManager.getDefaultSharedPreferences(context);

		listview = (PullToRefreshExpandableListView) getViewById(R.id.main_fragment_news_family_listview);

		((TextView) getViewById(R.id.main_title_text)).setText("推荐家族");
		findViewById(R.id.main_back).setOnClickListener(this);
		listview.setMode(Mode.PULL_FROM_START);
		View listbottom = LayoutInflater.from(context).inflate(
				R.layout.main_list_bottom_bg, null);
		listview.getRefreshableView().addFooterView(listbottom);
		listview.getRefreshableView().setChildDivider(
				getResources().getDrawable(R.drawable.main_list_diver_line));
		listview.getRefreshableView().setOnGroupClickListener(
				new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Consuming group clicks stops a tap from collapsing a group; groups are
						// expanded in code instead.
						return true;
					}
				});
		listview.getRefreshableView().setOnChildClickListener(
				new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Header views shift positions, so the header count is subtracted to index
						// into data; each group's list holds FamilyBean children, and the tapped
						// child's family id is passed as the jid extra.
						int p = groupPosition
								- listview
										.getRefreshableView()
										.getHeaderViewsCount();// 这类listview添加头部后position值改变
						Intent intent = new Intent();
						intent.putExtra("jid", ((FamilyBean) data.get(p).getList()
								.get(childPosition)).getFamilyId());
						intent.setClass(context, FamilyHomeActivity.class);
						startActivity(intent);
						animationForNew();
						return false;
					}
				});
		listview.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Records when the pull happened, as minute-precision text under a preferences
				// key, before reloading.
				sp.edit()
						.putString(
								"news_tj_family_refresh_time",
								TimeUtils.getSimpleDateFormat(
										"yyyy-MM-dd HH:mm", new Date()))
						.commit();
				loadData();
			}
		});

		loadData();
	}

	// 加载数据
	private void loadData() {
		// Only a load not started by a pull shows the progress dialog and restarts at page 1.
		// Example: onCreate sends pageid 1 with no pid; a non-empty reply makes pageid 2, so the
		// next pull-down sends pageid 2 plus the last group's id as pid.
		if (!listview.isRefreshing()) {
			alertDialog = this.getDialog();
			pageid = 1;
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_recommend_jz_list");
		params.put("abaca_module", "message");
		params.put("pageid", "" + pageid);
		if (data != null && data.size() > 0 && pageid > 1) {
			params.put("pid", "" + data.get(data.size() - 1).getId());
		}
		params.put("size", size);
		// This URL is built only for the debug log; the request below receives the parameters
		// separately.
		String url = AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php",
				params);
		DebugUtils.syso(url);
		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A reply without a data field throws JSONException, which is only printed;
					// onFinish still ends the refresh and closes the dialog.
					String message = jsonObject.getString("data");
					initData(message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				toast("加载失败!" + error.getMessage() + "###" + content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure alike, so the pull indicator and any dialog opened
				// by loadData are closed either way.
				listview.onRefreshComplete();
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		});
	}

	// 初始化数据
	private void initData(String message) {
		ArrayList<NewsFamilyBean> newsdata = new ArrayList<NewsFamilyBean>();
		Gson gson = new Gson();
		try {
			// If parsing throws, newsdata keeps its empty list and the toast reports the failure,
			// so the block below changes nothing.
			newsdata = gson.fromJson(message,
					new TypeToken<ArrayList<NewsFamilyBean>>() {
					}.getType());
		} catch (JsonParseException e) {
			toast("解析数据失败!");
			e.printStackTrace();
		}
		// An empty or null result leaves pageid and the shown list as they were.
		if (newsdata != null && newsdata.size() > 0) {
			pageid++;
			if (listAdapter == null) {
				data = new ArrayList<NewsFamilyBean>();
				data = newsdata;
				listAdapter = new TJFamilyListAdapter(data, context);
				listview.getRefreshableView().setAdapter(listAdapter);
			} else {
				// Later pages are inserted at the front, above the groups already shown, and the
				// adapter is handed the merged list.
				data.addAll(0, newsdata);
				listAdapter.setData(data);
				listAdapter.notifyDataSetChanged();
			}
		}
		// 首次加载没有数据时无可展示内容
		if (data == null) {
			return;
		}

		// 展开所有Group
		for (int i = 0; i < data.size(); i++) {
			listview.getRefreshableView().expandGroup(i);
		}
		// Requests a selection at the list's bottom coordinate when the pull came from the end or
		// there are at most five groups, five matching the page size.
		if (listview.getCurrentMode() == Mode.PULL_FROM_END
				|| data.size() <= 5) {
			listview.getRefreshableView().setSelection(
					listview.getRefreshableView().getBottom());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			// A synthetic back key press makes the on-screen back button share the hardware back
			// handling.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;
		}
	}
}
