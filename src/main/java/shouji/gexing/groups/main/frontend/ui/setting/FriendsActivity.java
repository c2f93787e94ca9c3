/*
 * Shows one user's relationship lists (mutual fans, following, fans) as a paged pull-to-refresh
 * list, with each list's size in a counter above it. onCreate resolves the user id, wires views
 * and listeners, then checks the following button; that fires onCheckedChanged, which resets state
 * and calls RefreshListener.onPullDownToRefresh, which calls getData. The listener and getData's
 * reply handler share type, start, page_id, list, mFriendList and isRefresh. doGetCount runs
 * alongside and fills all three counters in one request.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

/**
 * 关系圈
 */
public class FriendsActivity extends ModelActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	private TextView friend_mutual_fans, friend_attention, friend_fans; // 互粉、关注、粉丝
	private PullToRefreshListView friend_lv;// 朋友圈列表
	private RadioGroup friend_rg;
	private RadioButton friend_mutual_fans_rb,friend_attention_rb,friend_fans_rb;

	/**
	 * Taken from the "id" extra, overridden by "uid" in the push JSON, and sent as uid in every
	 * request; getData only shows a toast when it is null or empty.
	 */
	public String id; // 用户id
	private String jpushData;// 推送信息
	/**
	 * Created in setListener; onCheckedChanged calls it directly, so no radio button may be
	 * checked before setListener runs.
	 */
	public RefreshListener mListener; // 监听器
	private RelativeLayout main_btn_edit; // 编辑

	private FriendAdapter mAdapter; // 适配器

	private String start = "0"; // 分页起始位置
	/**
	 * Next page number to request; a reply for page 1 replaces mFriendList instead of appending.
	 * Reset to 1 on pull-down and advanced only when a page returns items.
	 */
	private int page_id = 1;
	private List<Friend> mFriendList = new ArrayList<Friend>(); // 朋友集合
	public static final String MUTUAL_FANS = "0"; // 互粉
	public static final String ATTENTION = "1"; // 关注
	public static final String FANS = "2"; // 粉丝
	public static final int COUNT = 15; // 请求个数
	/**
	 * Items of the latest page for the current type, parsed from memberList; onPullUpToRefresh
	 * uses the last one's uid as the next start cursor.
	 */
	private List<Friend> list = new ArrayList<Friend>();

	private String type = ATTENTION; // 类型
	private boolean isRefresh = false; // 是否正在刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_friends);
		super.onCreate(savedInstanceState);

			if (getIntent() != null) {
				id = (getIntent().getStringExtra("id")); // 用户id
			}
		// A non-empty "data" extra must be JSON with a "uid" string; if parsing fails, the id from
		// the "id" extra stays.
		jpushData = getIntent().getStringExtra("data"); // 推送信息
		if (jpushData != null && !jpushData.equals("")) {
			try {
				JSONObject jo = new JSONObject(jpushData);
				id = jo.getString("uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initView(); // 初始化界面
		setListener(); // 监听器
		// Assigned before the first load so getData's onFinish can dismiss it.
		baseDialog = getDialog(); // 初始化对话框model
		// Listeners are already attached, so this fires onCheckedChanged, which clears the list
		// and loads page 1 of the following list.
		friend_attention_rb.setChecked(true);
		// getData later overwrites the counter of whichever type it loads with the count in its
		// own reply.
		doGetCount(); // 获取个数
	}

	private void doGetCount() {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_friend_count");
		params.put("abaca_module", "friend");
		params.put("uid", id);

		MainRestClient.get("http://app.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jo = new JSONObject(content);
							// On this code the counters are left as they are; otherwise all three
							// counts from data are written.
							if (jo.getString("code").equals(
									"E0000001")) {
							} else {
								jo = jo.getJSONObject("data");
								int followCount = jo.getInt("followCount");
								friend_attention.setText(followCount + "");
								int followFans = jo.getInt("fansCount");
								friend_fans.setText(followFans + "");
								int mutualFans = jo.getInt("followFans");
								friend_mutual_fans.setText(mutualFans + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * start is a uid cursor or "0" and page_id a page number; the reply's own type and page_id,
	 * not these arguments, decide how the result is applied.
	 */
	private void getData(String currentType, final String start, final int count,final int page_id) {
		if (id != null && !id.equals("")) {

			RequestParams params = new RequestParams();
			params.put("abaca_action", "api_get_friend");
			params.put("abaca_module", "friend");
			params.put("uid", id);
			params.put("type", currentType);
			params.put("page_id", String.valueOf(page_id));
			params.put("start", start);
			params.put("count", String.valueOf(count));

			MainRestClient.get("http://app.example/t/index.php", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject json = new JSONObject(content);
								if (json.getString("code").equals(
										"E0000001")) {
									// This code goes through the same failure toast as a network
									// error; onFinish still runs afterwards.
									onFailure(new Throwable(), content);
								} else {
									json = json.getJSONObject("data");
									String type = json.getString("type"); 
									String count = json.getString("count"); // 对应个数
									int page_id = json.getInt("page_id");
									content = json.getString("memberList");
									
									// The counter for the reply's type is refreshed even if the
									// user has switched tabs since the request was sent.
									if (type.equals("0")) {
										friend_mutual_fans.setText(count+ "");
									} else if (type.equals("1")) {
										friend_attention.setText(count + "");
									} else {
										friend_fans.setText(count + "");
									}
									// Only a reply for the currently selected type touches the
									// list, so a late reply for a tab the user has left stops
									// after its counter update.
									if (type.equals(FriendsActivity.this.type)) {
										
									
									Gson gson = new Gson();// 解析
									list = gson.fromJson(
											content,
											new TypeToken<ArrayList<Friend>>() {
											}.getType());
									
									//msg为空，page_id为1
									if (list.isEmpty() && page_id == 1) {
										if (type.equals("0"))
										toast("您还没有任何的互粉信息");
										if (type.equals("1"))
										toast("您还没有关注过任何人哦");
										if (type.equals("2"))
										toast("悲剧啊,一个粉丝都没得");
										
									} else if (list.isEmpty() && page_id > 1) {
										toast("已经没有更多数据...");
									} 
									// E.g. a non-empty reply with page_id 2 sets the next request
									// to page 3; an empty reply leaves page_id as it is, so
									// pulling up asks for the same page again.
									if (!list.isEmpty()) {
									FriendsActivity.this.page_id = page_id;
									FriendsActivity.this.page_id++;
									}
									// Page 1 replaces the accumulated list; later pages are
									// appended unless every item is already present, as judged by
									// Friend's equals.
									if (page_id == 1) {
										mFriendList.clear();
									}
									if (!mFriendList.containsAll(list)) {
										mFriendList.addAll(list);
									}
									
									
									// The adapter is created once over mFriendList itself; later
									// pages only hand the same list back through setList.
									if (mAdapter == null) {
										mAdapter = new FriendAdapter(getApplicationContext(),
												mFriendList);
										friend_lv.getRefreshableView()
												.setAdapter(mAdapter);
									} else {
										mAdapter.setList(mFriendList);
									}
								}
							}}catch (Exception e) {
								// Any parse or cast error, including a missing field, ends in the
								// failure toast.
								onFailure(e, content);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							toast("加载数据失败,请稍后重试");
						}

						// Runs after success and after failure, so the busy flag, the dialog and
						// the pull indicator are reset on both paths.
						@Override
						public void onFinish() {
							if (baseDialog != null && baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
							isRefresh = false;
							friend_lv.onRefreshComplete();
						}

					});
		} else {
			toast("获取数据失败，请稍后重试");
		}
	}

	// 初始化
	private void initView() {
		friend_mutual_fans = (TextView) getViewById(R.id.friend_mutual_fans);
		friend_attention = (TextView) getViewById(R.id.friend_attention);
		friend_fans = (TextView) getViewById(R.id.friend_fans);
		friend_lv = (PullToRefreshListView) getViewById(R.id.friend_lv);
		friend_rg = (RadioGroup) getViewById(R.id.friend_rg);
		friend_mutual_fans_rb = (RadioButton) getViewById(R.id.friend_mutual_fans_rb);
		friend_attention_rb = (RadioButton) getViewById(R.id.friend_attention_rb);
		friend_fans_rb = (RadioButton) getViewById(R.id.friend_fans_rb);
		main_btn_edit = (RelativeLayout) getViewById(R.id.main_btn_edit);
		main_btn_edit.setVisibility(View.VISIBLE);
		main_title_text.setText("关系圈");

		friend_lv.setMode(PullToRefreshBase.Mode.BOTH); // 设置下拉的方式,上下拉都行
	}

	// 设置监听器
	private void setListener() {
		friend_mutual_fans_rb.setOnCheckedChangeListener(this);
		friend_attention_rb.setOnCheckedChangeListener(this);
		friend_fans_rb.setOnCheckedChangeListener(this);
		main_btn_edit.setOnClickListener(this);

		mListener = new RefreshListener();
		friend_lv.setOnRefreshListener(mListener);
		friend_lv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the list's header views, so the header count is
						// subtracted to index mFriendList.
						int head = friend_lv.getRefreshableView().getHeaderViewsCount();
						Friend mFriend = mFriendList.get(position - head);
						Intent mIntent = new Intent(FriendsActivity.this,
								PersonalCardActivity.class);
						String uid = mFriend.getUid();  //跳转到用户名片界面
						mIntent.putExtra("uid", uid);
						startActivityForResult(mIntent, 0);
						animationForNew();
					}
				});

	}

	// 下拉刷新、上拉加载更多监听器
	public class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// isRefresh blocks overlapping pull-down loads; start and page_id are reset so the
			// reply replaces the list.
			if (!isRefresh) {
				isRefresh = true;
				start = "0";
				page_id = 1;
				getData(type, start, COUNT,page_id);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If the last page was empty, the previous cursor is reused; a null last item
				// restarts from "0". Pull-up is not guarded by isRefresh.
				if (!list.isEmpty()) {
				start = list.get(list.size() - 1) == null ? "0" : list
						.get(list.size() - 1).getUid();
				}
				getData(type, start, COUNT,page_id);
		}
	}

	// 选中按钮事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the setChecked(false) calls below re-enter this
		// method with isChecked false and do nothing.
		if(isChecked){
		if (mFriendList != null) {
			mFriendList.clear();
		}
		if (mAdapter != null) {
			mAdapter.setList(mFriendList);
		}

		start = "0";
		if (friend_lv.isRefreshing()) {
			friend_lv.onRefreshComplete();
		}
			switch (buttonView.getId()) {
			case R.id.friend_mutual_fans_rb: // 互粉
				type = MUTUAL_FANS;
				friend_attention_rb.setChecked(false);
				friend_fans_rb.setChecked(false);
				break;
			case R.id.friend_attention_rb: // 关注
				type = ATTENTION;
				friend_mutual_fans_rb.setChecked(false);
				friend_fans_rb.setChecked(false);
				break;
			case R.id.friend_fans_rb: // 粉丝
				type = FANS;
				friend_attention_rb.setChecked(false);
				friend_mutual_fans_rb.setChecked(false);
				break;
			}
			// Cleared so the pull-down below is not blocked by a request still running for the old
			// type; that reply is later dropped by the type check.
			isRefresh = false;
			friend_lv.onRefreshComplete();
			friend_lv.setRefreshing();
			mListener.onPullDownToRefresh(friend_lv);		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the friend-finding screen; no result is read back.
		case R.id.main_btn_edit:
			Intent mIntent = new Intent(this,FindFriendEditActivity.class);
			startActivityForNew(mIntent);
		}
		
	}

}
