/*
 * Lets the user pick one family category from a list loaded from the server and returns that
 * choice to the caller. The starting selection comes from the "postion" extra, with -1 meaning
 * none. A tap moves the selection and the adapter's highlight together. Any of the three back or
 * confirm controls returns the current position and category name with RESULT_OK.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.SelectSortAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

public class FamilySelectSort extends BaseActivity implements View.OnClickListener {

	private ArrayList<FamilySortBean> arryalist_tag;
	private ListView listview;
	/**
	 * Selected row index, or -1 when nothing is selected; written by the tap handler and read by
	 * InitDate and onClick.
	 */
	private int position;
	private SelectSortAdapter adapter;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_sort_select);

		// Read before loadData() so that InitDate can highlight the caller's earlier choice once
		// the list arrives.
		position = getIntent().getIntExtra("postion", -1);

		findViewById(R.id.main_activity_family_sort_select_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_sort_select_bt_sure).setOnClickListener(this);
		findViewById(R.id.main_activity_family_sort_select_rl_sure).setOnClickListener(this);

		listview = (ListView) findViewById(R.id.main_activity_family_sort_select_listview);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FamilySelectSort.this.position = position;
				adapter.setCur(position);
				// The notify makes the adapter re-render its rows so the new highlight shows.
				adapter.notifyDataSetChanged();
			}
		});

		loadData();

	}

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
			// The body's "data" value must be a JSON array of categories; if parsing throws,
			// arryalist_tag stays null, no adapter is set and the list stays empty.
			arryalist_tag = gson.fromJson(new JSONObject(response).getString("data"), new TypeToken<ArrayList<FamilySortBean>>() {
			}.getType());
			adapter = new SelectSortAdapter(this, arryalist_tag);
			adapter.setCur(position);
			listview.setAdapter(adapter);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// Back and both confirm controls fall through to one result, so leaving by back still
		// reports the current selection; e.g. position 2 with the list loaded returns 2 and that
		// row's category name.
		switch (v.getId()) {
		case R.id.main_activity_family_sort_select_iv_back:
		case R.id.main_activity_family_sort_select_bt_sure:
		case R.id.main_activity_family_sort_select_rl_sure:

			Intent intent = new Intent();
			// "type" carries the category name, "" when none is picked.
			intent.putExtra("position", position);
			intent.putExtra("type", position > -1 && arryalist_tag != null ? arryalist_tag.get(position).getCategoryName() : "");
			setResult(RESULT_OK, intent);

			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}

}
