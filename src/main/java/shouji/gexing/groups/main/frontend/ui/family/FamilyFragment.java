/*
 * Fetches the user's families and recommended families on every resume, merges them into one list
 * with the user's own first, and shows it with per-family new-post counts taken from a local
 * database. loadData sends the request. showList rebuilds list, mynum, islogin and the adapter
 * from the response. The row click handler reads those same fields through getItem to find which
 * family a row stands for. Opening a family records its current post count, so the next new-post
 * count starts from there.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseFragment;
import shouji.gexing.groups.main.frontend.ui.family.adapter.FamilyListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.db.GeXingFamily_OldNumDB;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyListItem;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyNum;

/**
 * 家族标签页：我的家族在前、推荐家族在后(FamilyListAdapter)，上方是分类、搜索、摇一摇三个入口
 */
public class FamilyFragment extends BaseFragment implements View.OnClickListener {

	/** 分类/搜索/摇一摇入口；它显示时列表头的箭头隐藏 */
	public View icon_rl;
	private View mainView, login_rl;
	private ListView listView;
	private Dialog dialog;
	private GeXingFamily_OldNumDB familydb;
	private ArrayList<FamilyListItem> list = new ArrayList<FamilyListItem>();
	/**
	 * How many of list's leading entries are the user's own families; getItem needs it to skip the
	 * rows between the two groups.
	 */
	private int mynum;
	/**
	 * Derived from a non-empty uid in showList; false until the first response arrives, so getItem
	 * treats rows as the logged-out layout before that.
	 */
	private boolean islogin;
	private FamilyListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_activity_family_list, null);
		icon_rl = mainView.findViewById(R.id.main_activity_family_list_rl_icon);
		login_rl = mainView.findViewById(R.id.main_activity_family_list_rl_login);
		listView = (ListView) mainView.findViewById(R.id.main_activity_family_list_lv);
		mainView.findViewById(R.id.main_activity_family_list_bt_class).setOnClickListener(this);
		mainView.findViewById(R.id.main_activity_family_list_bt_search).setOnClickListener(this);
		mainView.findViewById(R.id.main_activity_family_list_bt_shake).setOnClickListener(this);
		mainView.findViewById(R.id.main_activity_family_list_bt_login).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 登录后第0行是"我的家族"表头：展开或收起三个入口
				if (islogin && position == 0) {
					icon_rl.setVisibility(icon_rl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					// Refreshed so the header row redraws after the toggle.
					adapter.notifyDataSetChanged();
					return;
				}
				FamilyListItem item = getItem(position);
				if (item == null) {
					return;
				}
				// 记下此时的帖子数，下次按它算新帖数
				familydb.SaveNum(item.getJid(), item.getPost_num(), "0");
				Intent intent = new Intent(getActivity(), FamilyHomeActivity.class);
				intent.putExtra("jid", item.getJid());
				startActivityForNew(intent);
			}
		});
		// Created before onResume triggers loadData, which is the first place the database is
		// read.
		familydb = new GeXingFamily_OldNumDB();
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from login or from a family page refreshes
		// membership and new-post counts.
		loadData(getUID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_list_bt_class:
			startActivityForNew(new Intent(getActivity(), FamilySortActivity.class));
			break;
		case R.id.main_activity_family_list_bt_search:
			startActivityForNew(new Intent(getActivity(), FamilySearchActivity.class));
			break;
		case R.id.main_activity_family_list_bt_shake:
			startActivityForNew(new Intent(getActivity(), FamilySakeActivity.class));
			break;
		case R.id.main_activity_family_list_bt_login:
			doLogin();
			break;
		default:
			break;
		}
	}

	/** 登录后回到家族标签 */
	@Override
	public void doLogin() {
		doLogin("toGroup");
	}

	/**
	 * 取我的家族(data.my，未登录为空)和推荐家族(data.look)，重建列表
	 */
	public void loadData(final String uid) {
		RequestParams params = new RequestParams();
		params.put("abaca_module", "family");
		params.put("abaca_action", "api_my_family");
		params.put("uid", uid);
		// Keeps a dialog that is still showing, so overlapping resumes do not open a second one
		// over a pending request.
		if (dialog == null || !dialog.isShowing()) {
			dialog = getDialog();
		}
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A response that arrives after the fragment is destroyed is dropped, so no views
				// are touched.
				if (isDestroy) {
					return;
				}
				try {
					JSONObject data = new JSONObject(content).getJSONObject("data");
					Type type = new TypeToken<ArrayList<FamilyListItem>>() {
					}.getType();
					Gson gson = new Gson();
					ArrayList<FamilyListItem> my = new ArrayList<FamilyListItem>();
					// An empty uid means logged out: "my" is not read and stays an empty list.
					if (!"".equals(uid)) {
						my = gson.fromJson(data.getString("my"), type);
					}
					ArrayList<FamilyListItem> look = gson.fromJson(data.getString("look"), type);
					showList(uid, my, look);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog closes even when the request
				// fails.
				if (dialog != null && dialog.isShowing() && !isDestroy) {
					dialog.dismiss();
				}
			}
		});
	}

	private void showList(String uid, ArrayList<FamilyListItem> my, ArrayList<FamilyListItem> look) {
		islogin = !"".equals(uid);
		login_rl.setVisibility(islogin ? View.GONE : View.VISIBLE);
		mynum = my.size();
		// Copies my into a new list before appending look, so list holds the user's families at
		// indexes 0 to mynum-1 and the recommendations after them.
		list = new ArrayList<FamilyListItem>(my);
		list.addAll(look);
		// One count entry per own family, in the same order as the first mynum entries of list;
		// recommended families get none.
		ArrayList<FamilyNum> num_list = new ArrayList<FamilyNum>();
		for (FamilyListItem item : my) {
			num_list.add(getNum(item));
		}
		// A new adapter is built on each load instead of updating the previous one.
		adapter = new FamilyListAdapter(getActivity(), this, list, mynum, look.size(), uid, num_list, familydb, islogin);
		listView.setAdapter(adapter);
	}

	/** 新帖数 = 现在的帖子数 - 上次打开时的帖子数；从没打开过的家族为"NEW" */
	private FamilyNum getNum(FamilyListItem item) {
		// For example, a post_num of "25" with a stored count of "20" gives "5", and a non-numeric
		// value on either side gives "0". The returned entry keeps the stored old count, not the
		// current one, so the difference grows until the family is opened again.
		FamilyNum old = familydb.findFamily(item.getJid());
		if (old == null) {
			// A family never opened gets id 0 and its current count.
			return new FamilyNum(0, item.getJid(), item.getPost_num(), "NEW");
		}
		String between;
		try {
			between = String.valueOf(Integer.parseInt(item.getPost_num()) - Integer.parseInt(old.getOldNum()));
		} catch (NumberFormatException e) {
			between = "0";
		}
		return new FamilyNum(old.getId(), item.getJid(), old.getOldNum(), between);
	}

	/** 行号对应的家族，行的排法与FamilyListAdapter相同；表头、空行返回null */
	private FamilyListItem getItem(int position) {
		// For a logged-in user with mynum 2, positions 1 and 2 map to indexes 0 and 1. Positions 3
		// and 4 fall between the groups and give null, and position 5 maps to index 2, the first
		// recommended family. When logged out, position 0 gives null and position 1 gives index 0.
		// With no own families, recommended families start at position 4.
		int index = -1;
		if (!islogin) {
			index = position - 1;
		} else if (mynum == 0) {
			index = position - 4;
		} else if (position <= mynum) {
			index = position - 1;
		} else if (position > mynum + 2) {
			index = position - 3;
		}
		// Negative or too-large indexes give null, which the click handler ignores.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}
}
