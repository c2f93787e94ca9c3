/*
 * Shows family categories from the server in a grid and opens FamilySortListActivity for the
 * tapped one, passing its id and name. loadData() fetches the categories at creation, and
 * InitDate() parses them into arryalist_tag, which backs both the grid adapter and the tap
 * handler. The create button applies the same sign-in check as the search screen, then
 * checkCreate() asks the server which create-family screen to show. Both requests keep their
 * loading dialog in the shared dialog field.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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
import shouji.gexing.groups.main.frontend.ui.family.adapter.SortAdapter;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.FamilySortListActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

public class FamilySortActivity extends BaseActivity implements View.OnClickListener {

	private GridView sort_gv;
	/**
	 * Null until InitDate parses a response; until then the grid has no adapter, so the tap
	 * handler only runs after a successful parse.
	 */
	private ArrayList<FamilySortBean> arryalist_tag;
	/**
	 * Holds the dialog of the most recent request from loadData() or checkCreate(); each onFinish
	 * dismisses what it holds at that moment.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_sort);

		findViewById(R.id.main_activity_family_sort_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_sort_iv_create).setOnClickListener(this);
		sort_gv = (GridView) findViewById(R.id.main_activity_family_sort_gridview);

		sort_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent_list = new Intent(FamilySortActivity.this, FamilySortListActivity.class);
				// position indexes arryalist_tag directly because the grid's adapter is built over
				// that same list.
				intent_list.putExtra("categoryid", arryalist_tag.get(position).getCategoryId());
				intent_list.putExtra("categoryname", arryalist_tag.get(position).getCategoryName());
				startActivity(intent_list);
			}
		});

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_sort_iv_back:
			finish();
			animationForOld();
			break;
		case R.id.main_activity_family_sort_iv_create:

			// checkCreate() sends the uid, so it needs a signed-in user with a non-empty uid;
			// anyone else goes to the login screen with request code 100.
			if (GeXingSSOManager.getInstance().getCurrentUserObj() == null || getUID() == null || "".equals(getUID())) {
				Intent intent_create = new Intent(this, CreateFamilyLoginActivity.class);
				startActivityForResult(intent_create, 100);
			} else {
				checkCreate();
			}

			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}

		}
	}

	/**
	 * Reads seven integers from "data" with getInt, each throwing if absent, so one missing key
	 * opens no screen. allowCreate 1 wins over the counts; otherwise any checking or successful
	 * family leads to CreateFamilyAlreActivity, and none leads to CreateFamilyNoActivity.
	 */
	private void checkCreate() {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_createfamily_options");
		params.put("abaca_module", "family");
		params.put("uid", getUID());

		dialog = getDialog();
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
						Intent intent_create = new Intent(FamilySortActivity.this, CreateFamilyOkActivity.class);
						intent_create.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_create);
					} else if (checkingNum > 0 || successNum > 0) {
						// 已有认证中或认证成功的家族
						Intent intent_create = new Intent(FamilySortActivity.this, CreateFamilyAlreActivity.class);
						intent_create.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_create);

					} else {
						// Example: allowCreate 0, checkingNum 0 and successNum 0 land here;
						// needfansNum is passed as an int and fansNum as a string.
						Intent intent_no = new Intent(FamilySortActivity.this, CreateFamilyNoActivity.class);
						intent_no.putExtra("needfansNum", needfansNum);
						intent_no.putExtra("fansNum", "" + createNeedFan);
						startActivity(intent_no);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request opens no screen; onFinish still closes the dialog.
			public void onFailure(Throwable error, String content) {

			}

			public void onFinish() {
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * Runs once from onCreate; a success passes the raw body to InitDate, and a failure leaves the
	 * grid without an adapter.
	 */
	private void loadData() {

		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_family_category");
		params.put("abaca_module", "family");

		dialog = getDialog();
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			public void onSuccess(String response) {
				DebugUtils.error("shouji.gexing.main", response);
				InitDate(response);
			}

			public void onFailure(Throwable error, String content) {

			}

			public void onFinish() {
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}
			}
		});
	}

	private void InitDate(String response) {

		try {
			Gson gson = new Gson();
			// Expects "data" to hold a JSON array of categories; a parse exception leaves
			// arryalist_tag and the grid as they were.
			arryalist_tag = gson.fromJson(new JSONObject(response).getString("data"), new TypeToken<ArrayList<FamilySortBean>>() {
			}.getType());
			sort_gv.setAdapter(new SortAdapter(this, arryalist_tag));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
