/*
 * Searches users by nickname and by optional gender, age and province filters, and shows the
 * results as a list that grows one page at a time. onCreate loads province names from the local
 * address data, runs a first search with no filters and builds the three option lists. Tapping a
 * filter bar highlights it and opens a dialog; picking an option restarts at page 1 and searches
 * with that filter alone. Pulling up at the list end fetches the next page with the stored
 * filters. doSearch's response handler advances pageid and fills mFriendList, which backs
 * FriendAdapter; tapping a row opens PersonalCardActivity for that user's uid.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import shouji.gexing.framework.utils.address.AddressItem;
import shouji.gexing.framework.utils.address.GetAddress;
import shouji.gexing.framework.utils.address.ProvinceItem;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.user.GenderAdapter;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class FindFriendListActivity extends ModelActivity implements View.OnClickListener {
	private PullToRefreshListView friend_lv;
	private LinearLayout search_with_gender, search_with_age, search_with_area;
	private ImageView search_with_gender_iv, search_with_age_iv, search_with_area_iv;
	private TextView search_with_gender_tv, search_with_age_tv, search_with_area_tv;
	private FriendAdapter mAdapter;
	private GenderAdapter mGenderAdapter, mAgeAdapter, mAreaAdapter;
	
	/**
	 * Sent as the nickname parameter of every search and quoted in the no-result toast; it is only
	 * assigned here.
	 */
	private String key = "";
	/**
	 * pageid is the next page to request: 1 restarts the list, and each non-empty response sets it
	 * one past the page returned. size is the page length sent.
	 */
	private int pageid = 1, size = 20;//分页
	
	private AlertDialog mAlertDialog;
	
	private static final int GENDER = 0;
	private static final int AGE = 1;
	private static final int AREA = 2;
	/**
	 * Filter values as sent to the server; an empty string means the parameter is left out of the
	 * request.
	 */
	private String age = "", sex = "", province = "";
	
	/**
	 * list holds only the last page parsed, while mFriendList accumulates every page and is the
	 * list the adapter shows.
	 */
	private ArrayList<Friend> list = new ArrayList<Friend>();
	private List<Friend> mFriendList = new ArrayList<Friend>();

	private AddressItem addressItem;
	private List<ProvinceItem> provinceItems;
	private List<String> provinces = new ArrayList<String>();
	
	/**
	 * The first entry of each option array, "不限", is turned into an empty filter when picked.
	 */
	private String[] mGender = {"不限", "男", "女", "保密"};
	private String[] mAge = {"不限", "12", "13", "14", "15", "16", "17", "18"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// layout already in place.
		setContentView(R.layout.main_friend_screening);
		super.onCreate(savedInstanceState);
		
		initView();
		setListener();
		
		addressItem = GetAddress.getShortJSON(this);
		provinceItems = addressItem.getAddress();
		for (ProvinceItem p : provinceItems) {
			provinces.add(p.getProvincename());
		}
		
		// The first request goes out with all three filters empty and pageid 1.
		doSearch(sex, age, province);
		baseDialog = getDialog();
		
		// Inserted after the loop so "不限" is the first choice in the area dialog, ahead of every
		// province name.
		provinces.add(0, "不限");
		mGenderAdapter = new GenderAdapter(getApplicationContext());
		mGenderAdapter.setList(mGender);
		
		mAgeAdapter = new GenderAdapter(getApplicationContext());
		mAgeAdapter.setList(mAge);
		
		mAreaAdapter = new GenderAdapter(getApplicationContext());
		mAreaAdapter.setList(provinces);
	}

	/**
	 * 弹出筛选条件选择对话框，选择后按该条件重新搜索
	 * @param adapter
	 * @param type 
	 */
	private void showScreeningDialog(final ListAdapter adapter, final int type) {
		// Closes any dialog still open, so at most one filter dialog is shown at a time.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		String str = "";
		switch (type) {
		case GENDER: str = "选择性别"; break;
		case AGE: str = "选择年龄"; break;
		case AREA: str = "选择所在地"; break;
		}
		mAlertDialog = new AlertDialog.Builder(this)
			.setTitle(str)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = (String)adapter.getItem(which);
					mAlertDialog.dismiss();
					baseDialog = getDialog();
					// A new filter always starts over at page 1, so the response handler clears
					// the earlier results instead of appending to them.
					pageid = 1;
					// "不限" becomes an empty filter for all three types; gender labels then map to
					// codes, e.g. 女 becomes "0" and is sent as sex=0.
					if (str.equals("不限")) str = "";
					switch (type) {
					case GENDER: 
						if (str.equals("男")) str = "1";
						if (str.equals("女")) str = "0";
						if (str.equals("保密")) str = "2";
						// Only the chosen filter is sent on this search; the other two go as
						// empty. doSearch stores what it sends, so paging sends the same filters.
						doSearch(str, "", "");
						sex = str; break;
					case AGE: doSearch("", str, ""); age = str; break;
					case AREA: doSearch("", "", str); province = str; break;
					}
				}
		}).show();
	}

	private void setListener() {
		friend_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// 上拉加载跟多
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests page pageid, which the last successful response already advanced, with
				// the filters stored by the last doSearch call.
				doSearch(sex, age, province);
			}
		});
		friend_lv.getRefreshableView().setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// ListView positions count header views, so the header count is subtracted:
					// with one header, a tap at position 1 opens mFriendList entry 0.
					int head = friend_lv.getRefreshableView().getHeaderViewsCount();
					Friend mFriend = mFriendList.get(position - head);
					Intent mIntent = new Intent(FindFriendListActivity.this, PersonalCardActivity.class);
					String uid = mFriend.getUid();
					mIntent.putExtra("uid", uid);
					
					startActivityForResult(mIntent, 0);
					animationForNew();
				}
		});
		search_with_gender.setOnClickListener(this);
		search_with_age.setOnClickListener(this);
		search_with_area.setOnClickListener(this);
	}

	private void initView() {
		friend_lv = (PullToRefreshListView)getViewById(R.id.friend_lv);
		search_with_gender = (LinearLayout)getViewById(R.id.search_with_gender);
		search_with_age = (LinearLayout)getViewById(R.id.search_with_age);
		search_with_area = (LinearLayout)getViewById(R.id.search_with_area);
		
		search_with_gender_tv = (TextView)getViewById(R.id.search_with_gender_tv);
		search_with_gender_iv = (ImageView)getViewById(R.id.search_with_gender_iv);
		search_with_age_iv = (ImageView)getViewById(R.id.search_with_age_iv);
		search_with_age_tv = (TextView)getViewById(R.id.search_with_age_tv);
		search_with_area_tv = (TextView)getViewById(R.id.search_with_area_tv);
		search_with_area_iv = (ImageView)getViewById(R.id.search_with_area_iv);
		main_title_text.setText("找朋友");
		// Only pulling from the end of the list triggers a refresh, and that pull loads the next
		// page.
		friend_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	/**
	 * Marks the bar for type as selected, with the pressed drawable and the main_family_name
	 * colour, and puts the other two back to the default look.
	 */
	public void reset(int type) {
		switch (type) {
		case GENDER:
			search_with_gender_tv.setTextColor(getResources().getColor(R.color.main_family_name));
			search_with_gender_iv.setBackgroundResource(R.drawable.main_search_screening_pressed);
			search_with_age_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_age_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			search_with_area_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_area_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			break;
		case AGE:
			search_with_age_tv.setTextColor(getResources().getColor(R.color.main_family_name));
			search_with_age_iv.setBackgroundResource(R.drawable.main_search_screening_pressed);
			search_with_gender_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_gender_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			search_with_area_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_area_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			break;
		case AREA:
			search_with_area_tv.setTextColor(getResources().getColor(R.color.main_family_name));
			search_with_area_iv.setBackgroundResource(R.drawable.main_search_screening_pressed);
			search_with_gender_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_gender_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			search_with_age_tv.setTextColor(getResources().getColor(R.color.main_personal_list_content));
			search_with_age_iv.setBackgroundResource(R.drawable.main_search_screening_default);
			break;
		}
	}

	protected void doSearch(String sex, String age, String province) {
		// kept for the next page
		this.sex = sex; this.age = age; this.province = province;
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_search_user");
		params.put("abaca_module", "user");
		params.put("nickname", key);
		// Empty filters are omitted entirely rather than sent as empty values.
		if (!province.equals("")) {
			params.put("province", province);
		}
		if (!sex.equals("")) {
			params.put("sex", sex);
		}
		if (!age.equals("")) {
			params.put("age", age);
		}
		params.put("pageid", String.valueOf(pageid));
		params.put("size", String.valueOf(size));
		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				toast("获取数据失败");
			}
	
			@Override
			public void onFinish() {
				if (baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
					baseDialog = null;
				}
				friend_lv.onRefreshComplete();
			}
	
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// "E0000000" is the success code; any other code shows the server's msg text
					// as a toast.
					if (json.getString("code").equals("E0000000")) {
						json = json.getJSONObject("data");
						int page_id = json.getInt("pageid");
						content = json.getString("list");

						Gson gson = new Gson();
						
						list = gson.fromJson(content, new TypeToken<ArrayList<Friend>>(){}.getType());
						// 如果搜索不到用户
						if (list.isEmpty() && page_id == 1) {
							toast("对不起没有找到任何昵称为" + key + "的用户");
						}
						else if (list.isEmpty() && page_id > 1) {
							toast("已经没有更多数据...");
						}
						
						// 分页搜索代码
						if (!list.isEmpty()) {
							pageid = page_id;
							pageid ++;
						}
						// 重新加载
						if (page_id == 1) {
							mFriendList.clear();
						}
						// The page is appended unless every item is already present, as judged by
						// Friend's equals.
						if (!mFriendList.containsAll(list)) {
							mFriendList.addAll(list);
						}
						// The adapter is created once and bound to mFriendList; later responses
						// pass that list in again via setList.
						if (mAdapter == null) {
							mAdapter = new FriendAdapter(getApplicationContext(), mFriendList);
							friend_lv.getRefreshableView().setAdapter(mAdapter);
						} else {
							mAdapter.setList(mFriendList);
						}
					} else {
						toast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, content);
				}
			}
		});
	}

	// 筛选条件点击事件
	@Override
	public void onClick(View v) {
		// The dialog is shown first, then the tapped bar is highlighted through reset.
		switch (v.getId()) {
		case R.id.search_with_gender:
			showScreeningDialog(mGenderAdapter, GENDER);
			reset(GENDER);
			break;
		case R.id.search_with_age:
			showScreeningDialog(mAgeAdapter, AGE);
			reset(AGE);
			break;
		case R.id.search_with_area:
			showScreeningDialog(mAreaAdapter, AREA);
			reset(AREA);
			break;
		}
	}
}
