/*
 * Searches families by name on a paged remote API and lists the matches in a pull-to-refresh list;
 * tapping a row opens FamilyHomeActivity with that family's id. search() builds each request from
 * the text field and the shared page counter p, which the search button resets and a pull from the
 * list end advances. Its handler fills datas and creates the SakeListAdapter on the first
 * non-empty result, then refills both on later ones. The title-bar button sends users without a
 * uid to a login screen and otherwise calls checkCreate(), which asks the server which
 * create-family screen to open.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.SakeListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

/**
 * @ClassName: FamilySearchActivity.java
 * @Description: 搜索家族
 */
public class FamilySearchActivity extends BaseActivity {

	private Button btnSearch;
	private EditText etMessage;
	private ImageButton btnCreate;
	private PullToRefreshListView listview;
	/**
	 * 1-based page number sent as "p". A pull from the list end advances it, and a new button
	 * search resets it to 1.
	 */
	private int p = 1;
	/**
	 * Sent as "size" with every search request.
	 */
	private int pagesize = 20;
	/**
	 * Holds the loading dialog of the latest request from search() or checkCreate(); each onFinish
	 * dismisses whatever it holds at that moment.
	 */
	private Dialog alertDialog;
	/**
	 * Stays null until the first non-empty response, and onRefresh uses that null state to keep p
	 * at 1 before any results exist.
	 */
	private ArrayList<FamilySortListItem> datas;
	private SakeListAdapter listAdapter;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_search_list);
		context = this;

		((TextView) getViewById(R.id.main_title_text)).setText("搜索家族");
		findViewById(R.id.main_back).setVisibility(View.VISIBLE);
		findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCreate = (ImageButton) findViewById(R.id.main_imgbtn_edit);
		btnCreate.setBackgroundResource(R.drawable.main_refresh_press);
		btnCreate.setImageResource(R.drawable.main_family_sort);
		btnCreate.setVisibility(View.VISIBLE);
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkCreate() sends the uid, so it needs a signed-in user with a non-empty uid;
				// anyone else gets the login screen with request code 100.
				if (GeXingSSOManager.getInstance().getCurrentUserObj() == null || getUID() == null || "".equals(getUID())) {
					Intent intent_create = new Intent(FamilySearchActivity.this, CreateFamilyLoginActivity.class);
					startActivityForResult(intent_create, 100);
				} else {
					checkCreate();
				}
			}
		});

		etMessage = (EditText) getViewById(R.id.main_family_search_etMsg);
		btnSearch = (Button) getViewById(R.id.main_family_btn_search);
		listview = (PullToRefreshListView) getViewById(R.id.main_family_search_listview);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position counts any header views, so they are subtracted to index
				// datas; with one header, position 1 maps to datas index 0.
				int p = position - listview.getRefreshableView().getHeaderViewsCount();
				Intent intent = new Intent(context, FamilyHomeActivity.class);
				intent.putExtra("jid", (datas.get(p)).getFamilyId());
				startActivity(intent);
				animationForNew();
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (datas != null) {
					p = p + 1;
				}
				search();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				p = 1;
				search();
			}
		});
	}

	private void search() {
		String message = etMessage.getText().toString();
		// An empty query sends no request: it toasts and ends the pull so the list doesn't stay in
		// its refreshing state.
		if (message != null && !"".equals(message)) {
			// A pull already shows the list's own refresh indicator, so the dialog is only opened
			// for button searches.
			if (!listview.isRefreshing()) {
				alertDialog = getDialog();
			}
			RequestParams params = new RequestParams();
			params.put("abaca_module", "bbs");
			params.put("abaca_action", "api_search_jz");
			// After a button search and three pulls with results shown, this sends p=4 with
			// size=20.
			params.put("p", "" + p);
			params.put("size", "" + pagesize);
			params.put("uid", getUID());
			params.put("name", message);
			DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://api.example/t/index.php", params));
			MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						// The body's "data" value must parse as an object holding a "family"
						// array; a missing key throws JSONException and ends in error().
						String message = new JSONObject(content).getString("data");
						String dataStr = new JSONObject(message).getString("family");
						Gson gson = new Gson();
						ArrayList<FamilySortListItem> data;
						try {
							data = gson.fromJson(dataStr, new TypeToken<ArrayList<FamilySortListItem>>() {
							}.getType());
							// A null or empty family list counts as no match: the rows already
							// shown stay as they are and error() toasts.
							if (data != null && data.size() > 0) {
								if (datas == null) {
									datas = new ArrayList<FamilySortListItem>();
									datas.addAll(data);
									listAdapter = new SakeListAdapter(context, datas, getUID());
									listview.setAdapter(listAdapter);
								} else {
									// The same list instance is cleared and refilled, so the
									// adapter keeps its reference; the rows shown are those of the
									// latest page only.
									datas.clear();
									datas.addAll(data);
									listAdapter.setList(datas);
									listAdapter.notifyDataSetChanged();
								}
							} else {
								error();
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							error();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						error();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onRefreshComplete runs on every outcome, success or failure, so the pull
					// indicator always stops.
					if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
						alertDialog.dismiss();
					}
					listview.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					error();
				}
			});

		} else {
			toast("你还没有输入查询条件");
			listview.onRefreshComplete();
		}
	}

	/**
	 * Asks the server for the user's creation options and opens one of three screens. Each getInt
	 * throws if its key is missing or not a number, so one absent field opens no screen; a failed
	 * request opens nothing either.
	 */
	private void checkCreate() {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_createfamily_options");
		params.put("abaca_module", "family");
		params.put("uid", getUID());

		alertDialog = getDialog();
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			public void onSuccess(String response) {
				DebugUtils.error("shouji.gexing.main", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject object = (JSONObject) jsonObject.get("data");
					int hasfansNum = object.getInt("hasfansNum");// 已拥有粉丝数
					int needfansNum = object.getInt("needfansNum");// 成功家族所需要的粉丝数（已拥有）
					int createNeedFan = object.getInt("createNeedFan");// 创建家族所需要的粉丝数（已拥有）
					int creatableNum = object.getInt("creatableNum");// 用户可以创建的剩余家族数量
					int successNum = object.getInt("successNum");// 用户成功的家族的数量
					int checkingNum = object.getInt("checkingNum");// 用户认证中家族的数量
					int allowCreate = object.getInt("allowCreate");// 是否允许创建该粉丝家族
					// * 0 => 不允许
					// * 1 => 允许

					if (allowCreate == 1) {
						// allowCreate 1 takes priority over the counts; the required fan count
						// goes as a string extra.
						Intent intent_create = new Intent(context, CreateFamilyOkActivity.class);
						intent_create.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_create);
					} else if (checkingNum > 0 || successNum > 0) {
						// 已有认证中或认证成功的家族
						Intent intent_create = new Intent(context, CreateFamilyAlreActivity.class);
						intent_create.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_create);
					} else {
						// Reached with allowCreate not 1 and no checking or successful family,
						// e.g. 0, 0, 0; needfansNum goes as an int extra, fansNum as a string.
						Intent intent_no = new Intent(context, CreateFamilyNoActivity.class);
						intent_no.putExtra("needfansNum", needfansNum);
						intent_no.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_no);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String response) {

			}

			public void onFinish() {
				if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
					alertDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Shared by every failure path of search(): an empty result, unparsable JSON and a network
	 * failure all show this toast naming the typed query.
	 */
	private void error() {
		toast("没有找到名称为" + etMessage.getText().toString() + "的家族!");
	}
}
