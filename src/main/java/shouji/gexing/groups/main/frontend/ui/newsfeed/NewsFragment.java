package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseFragment;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.NewsListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsBean;
import shouji.gexing.groups.plugin.treasure.ShowKeyListener;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

/**
 * The tvNum constructor needs this suppression. If the system recreates the fragment through the
 * no-argument constructor, tvNum is null and countMessage leaves the badge alone.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment implements View.OnClickListener, ShowKeyListener {

	private PullToRefreshListView listView;
	private View mainView, listbottom;
	private Dialog alertDialog;
	private Button btnLogin;
	/**
	 * The next page to request. It goes back to 1 on a forced or pull-from-start load and only
	 * advances after a non-empty page arrives.
	 */
	private int pageid = 1;
	private String size = "20";
	private NewsListAdapter listAdapter;
	private ArrayList<NewsBean> data;
	private TextView tvNum;
	private static final int FLAG = 3;
	private Context context;

	public NewsFragment() {
	}

	public NewsFragment(TextView tvNum) {
		this.tvNum = tvNum;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// First resume. With no uid, the list loads at once behind a dialog, and the early return
		// skips the back-button visibility update below. With a uid, the track call must succeed
		// before the list is loaded; on failure only the dialog is dismissed.
		if (listAdapter == null) {
			if (getUID() == null || "".equals(getUID())) {
				loadData(true);
				return;
			} else {
				// loadData(false) keeps this dialog, so its onFinish dismisses it.
				alertDialog = getDialog();
				pageid = 1;
				RequestParams params = new RequestParams();
				params.put("uid", getUID());
				DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://z.sampleapp.example/common/track?from=mobile", params));
				MainRestClient.getInstance().get("http://z.sampleapp.example/common/track?from=mobile", params, new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						loadData(false);
					};

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (alertDialog != null && alertDialog.isShowing() && !isDestroy) {
							alertDialog.dismiss();
						}
					}
				});
			}
		} else {
			loadData(false);
		}
		if (GeXingSSOManager.getInstance().getCurrentUserObj() != null && getUID() != null && !"".equals(getUID())) {
			mainView.findViewById(R.id.main_back).setVisibility(View.GONE);
		} else {
			mainView.findViewById(R.id.main_back).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.main_fragment_news_home, null);
		}
		listView = (PullToRefreshListView) mainView.findViewById(R.id.main_fragment_news_listview);
		listbottom = LayoutInflater.from(getActivity()).inflate(R.layout.main_list_bottom_bg, null);
		listView.getRefreshableView().addFooterView(listbottom);
		mainView.findViewById(R.id.main_edit).setOnClickListener(this);
		btnLogin = (Button) mainView.findViewById(R.id.main_btn_login);
		btnLogin.setOnClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final int p = position - listView.getRefreshableView().getHeaderViewsCount();
				// header and footer rows have no message behind them
				if (data == null || p < 0 || p >= data.size()) {
					return;
				}
				NewsBean bean = data.get(p);
				// The unread count is cleared locally. The adapter is refreshed 500 ms later,
				// after the next screen has started.
				bean.setNum("0");
				data.set(p, bean);
				Intent intent = new Intent();
				if (bean.getTypeid().equals("50")) {
					intent.setClass(getActivity(), HotTopicActivity.class);
				} else if (bean.getTypeid().equals("60")) {
					intent.setClass(getActivity(), TJFamilyActivity.class);
				} else if (bean.getTypeid().equals("1")) {
					intent.setClass(getActivity(), ChatListActivity.class);
					intent.putExtra("nickname", bean.getTitle());
					intent.putExtra("tid", bean.getUid());
					intent.putExtra("dialogid", "");
					intent.setClass(context, NewsSendActivity.class);
				} else if (bean.getTypeid().equals("70") || bean.getTypeid().equals("80")) {
					if (bean.getTypeid().equals("70")) {
						// Types 70 and 80 open the same screen and differ only in the action and
						// title passed.
						intent.putExtra("abaca_action", "api_lastest_attetionme");
						intent.putExtra("title", "关注我的");
					} else {
						intent.putExtra("abaca_action", "api_new_visitor");
						intent.putExtra("title", "最近访客");
					}
					intent.putExtra("uid", getUID());
					intent.setClass(getActivity(), VisitorActivity.class);
				} else if (bean.getTypeid().equals("90")) {
					intent.setClass(getActivity(), NoticeActivity.class);
				}
				startActivity(intent);
				animationForNew();
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listAdapter.setData(data);
						listAdapter.notifyDataSetChanged();
					}
				}, 500);
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final int p = position - listView.getRefreshableView().getHeaderViewsCount();
				if (data == null || p < 0 || p >= data.size()) {
					return true;
				}
				NewsBean bean = data.get(p);
				// Only type "1" entries offer deletion. Returning true for every row consumes the
				// long press, so no item click follows.
				if ("1".equals(bean.getTypeid())) {
					new AlertDialog.Builder(context).setTitle("删除消息").setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								del(p);
								break;
							default:
								break;
							}
						}
					}).show();
				}
				return true;
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}
		});
		TreasureKey.showKey(FLAG, this);
		return mainView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_edit:
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setRefreshing();
			loadData(false); // this library's setRefreshing only shows the header
			break;
		case R.id.main_btn_login:
			doLogin("news");
			break;
		default:
			break;
		}
	}

	private void loadData(final boolean isclick) {
		if (isclick) {
			alertDialog = getDialog();
			pageid = 1;
		}
		// Pulling from the start reloads page 1 and replaces the list. Pulling from the end
		// appends the next page.
		if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			pageid = 1;
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_user_message_list");
		params.put("abaca_module", "message");
		params.put("pageid", "" + pageid);
		// Pages after the first also send the id of the last loaded item.
		if (data != null && data.size() > 0 && pageid > 1) {
			params.put("pid", "" + data.get(data.size() - 1).getId());
		}
		params.put("size", size);
		String url = AsyncHttpClient.getUrlWithQueryString("http://m.sampleapp.example/t/index.php", params);
		DebugUtils.syso(url);
		MainRestClient.get("http://m.sampleapp.example/t/index.php", params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				String message;
				try {
					JSONObject jsonObject = new JSONObject(content);
					// getString throws if "data" is missing. The exception is caught and the list
					// stays as it was.
					message = jsonObject.getString("data");
					if (message != null) {

						initData(message, isclick);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			public void onFinish() {
				super.onFinish();
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				if (alertDialog != null && alertDialog.isShowing() && !isDestroy) {
					alertDialog.dismiss();
				}
				// The gold refresh runs only for non-forced loads. Any exception, including a host
				// that is not MainActivity, is ignored.
				if (!isclick) {
					try {
						((MainActivity) getActivity()).getGold();
					} catch (Exception e) {
					}
				}
			};
		});
	}

	/**
	 * The list is replaced on the first load, on a forced load or on a pull from the start, and
	 * appended otherwise. An empty or unparsable page changes nothing, not even pageid or the
	 * badge.
	 */
	private void initData(String message, boolean isrefresh) {
		ArrayList<NewsBean> newsdata = new ArrayList<NewsBean>();
		Gson gson = new Gson();
		try {
			newsdata = gson.fromJson(message, new TypeToken<ArrayList<NewsBean>>() {
			}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		if (newsdata != null && newsdata.size() > 0) {
			if (newsdata != null && newsdata.size() > 0) {
				pageid++;
				if (listAdapter == null || isrefresh || listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					data = new ArrayList<NewsBean>();
					// data and the new adapter share the parsed list instance.
					data = newsdata;
					listAdapter = new NewsListAdapter(context, data, getUID());
					listView.setAdapter(listAdapter);
				} else {
					data.addAll(newsdata);
					listAdapter.setData(data);
					listAdapter.notifyDataSetChanged();
				}
				countMessage();
			}
		}
	}

	public void showKey() {
		// key must be non-null here. An empty key leaves the label unchanged.
		if (!GeXingApplication.getInstance().key.equals("")) {
			listView.getLoadingLayoutProxy(true, false).setPullLabel("宝箱密码: " + GeXingApplication.getInstance().key);
		}
	}

	/**
	 * The badge shows the sum of every item's num. For example, 3 and 5 show " 8 ", above 99 it
	 * shows " 99+ ", and 0 hides it. A non-numeric num stops the sum, and the partial total is
	 * kept.
	 */
	private void countMessage() {
		if (data != null && data.size() > 0 && tvNum != null) {
			int total = 0;
			try {
				for (NewsBean item : data) {
					total = total + Integer.parseInt(item.getNum());
				}
			} catch (Exception e) {

			}
			if (total > 99) {
				tvNum.setText(" 99+ ");
				tvNum.setVisibility(View.VISIBLE);
			} else if (total > 0) {
				tvNum.setText(" " + total + " ");
				tvNum.setVisibility(View.VISIBLE);
			} else {
				tvNum.setText("");
				tvNum.setVisibility(View.GONE);
			}
		}
	}

	public void del(final int p) {
		// p comes from the long press, so it indexes data as it was when the dialog opened.
		if (data == null || data.size() <= p || p < 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_clear_chat_feed");
		params.put("abaca_module", "chat");
		params.put("feedid", data.get(p).getFeedid());
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://m.sampleapp.example/t/index.php", params));
		alertDialog = getDialog();
		MainRestClient.get("http://m.sampleapp.example/t/index.php", params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DebugUtils.syso(error + "###" + content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
				// The row is removed locally once the request finishes, whatever the server
				// replied.
				data.remove(p);
				listAdapter.setData(data);
				listAdapter.notifyDataSetChanged();
			}
		});
	}

}
