/*
 * Shows the families of one category in a pull-to-refresh list. The category comes from the intent
 * extras categoryid and categoryname. loadData sends a GET with the action, module, category, user
 * id, page p and size. On success, InitData parses data.list with Gson, appends it to dataList and
 * hands the list to the adapter. p is raised before each pull and lowered again on failure or on
 * an empty page, so it ends up at the last page that returned rows. Tapping a row opens
 * FamilyHomeActivity with that family's id as the extra "jid".
 */
package shouji.gexing.groups.main.frontend.ui.family.itemfinal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.FamilySortListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

/**
 * 分类列表
 */
public class FamilySortListActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView listview;
	private FamilySortListAdapter adapter;
	private ArrayList<FamilySortListItem> dataList;
	private Dialog dialog;
	
	private String categoryid = "";
	private TextView title_tv;
	private String categoryname = "";
	
	/**
	 * p is the page counter. onCreate loads page 1, and each pull asks for p+1; after pages 1 and
	 * 2 have loaded, p is 2 and the next pull requests 3.
	 */
	private int p = 1;
	/**
	 * Page size, sent as the string "10".
	 */
	private String size = "10";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_sort_list);
		categoryid = getIntent().getStringExtra("categoryid");
		categoryname = getIntent().getStringExtra("categoryname");
		findViewById(R.id.main_activity_family_sort_list_iv_back).setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.main_activity_family_sort_list_tv_title);
		title_tv.setText("家族分类·"+categoryname);
		listview =(PullToRefreshListView) findViewById(R.id.main_activity_family_sort_list_lv);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// p is raised before the request so that loadData asks for the next page;
				// onFailure and an empty result undo it.
				p++;
				loadData(categoryid, getUID(), p, size);
			}
		});
		// Only pulling from the end is allowed, so a refresh loads more rows rather than reloading
		// the first page.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(FamilySortListActivity.this,FamilyHomeActivity.class);
				// The position is shifted down by one to index dataList, which lines up with a
				// header row shown ahead of the items in the pull-to-refresh list.
				intent.putExtra("jid",dataList.get(position-1).getFamilyId());
				startActivity(intent);
			}
		});

		adapter = new FamilySortListAdapter(this);
		listview.setAdapter(adapter);
		loadData(categoryid, getUID(), p, size);
		// The dialog is fetched after the first request has started, and onFinish checks for null
		// before using it.
		dialog = getDialog();
	}
	
	private void loadData(String categoryid,String uid,int pid,String size) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_familyclass_detail");
		params.put("abaca_module", "family");
		params.put("categoryid", categoryid);
		params.put("uid", uid);
		params.put("p", pid+"");
		params.put("size", size);
		MainRestClient.get("http://mobile.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				DebugUtils.error("shouji.gexing.main", response);
				InitData(response);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				// A failed request takes back the increment, so the next pull asks for the same
				// page again.
				p--;
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the refresh indicator stops in
				// either case.
				listview.onRefreshComplete();
				// The dialog is dismissed only when it is showing and the activity is not
				// finishing.
				if ((dialog != null) && dialog.isShowing()
						&& !FamilySortListActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 数据解析
	 * 
	 * @param response
	 */
	protected void InitData(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// A missing data or list key throws JSONException, which the catch handles by leaving
			// the displayed list unchanged.
			JSONObject data =(JSONObject) obj.get("data");
			Gson gson = new Gson();
			ArrayList<FamilySortListItem> arrayList = gson.fromJson(data.getString("list"),
					new TypeToken<ArrayList<FamilySortListItem>>() {}.getType());
			// An empty page shows the toast and leaves the list as it is, and p steps back so the
			// next pull asks for the same page again.
			if(arrayList.size()==0){
				p--;
				Toast.makeText(this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			}else{
				// The first non-empty page becomes dataList itself, and later pages are added at
				// its end; for example, two pages of 10 give 20 rows.
				if (dataList == null) {
					dataList = arrayList;
				} else {
					dataList.addAll(dataList.size(), arrayList);
				}
				// The adapter gets the same growing list every time, followed by a redraw.
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.main_activity_family_sort_list_iv_back:
			finish();
			animationForOld();
			break;
		
		default:
			break;
		}// end switch-case
	}// end onClick
}
