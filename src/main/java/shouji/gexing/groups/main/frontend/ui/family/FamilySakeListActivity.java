/*
 * Lists the families found by a shake, taken from the "datas" extra, in a pull-to-refresh list.
 * Tapping an entry opens FamilyHomeActivity for that family's id, and a missing or empty list
 * closes the screen at once.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.SakeListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

/**
 *
 * @ClassName: FamilySakeListActivity
 * @Description: 发现家族
 *
 */
public class FamilySakeListActivity extends BaseActivity {
	
	private PullToRefreshListView	listview;
	private ArrayList<FamilySortListItem> data;
	private SakeListAdapter listAdapter;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_sake_list);
		this.context = this;
		
		TextView mTVTitle = (TextView) getViewById(R.id.main_title_text);
		mTVTitle.setText("发现家族");
		
		findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview = (PullToRefreshListView) getViewById(R.id.main_family_sake_listview);
		
		// The list arrives as a Serializable extra written by FamilySakeActivity and is cast back
		// to the item list.
		data = (ArrayList<FamilySortListItem>)this.getIntent().getSerializableExtra("datas");
		if(data != null && data.size() > 0){
			listAdapter = new SakeListAdapter(context, data, getUID());
			listAdapter.setType(1);
			listview.setAdapter(listAdapter);
			
			listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions from the inner ListView include its header rows, so the header
					// count is subtracted. With one header, position 1 maps to data index 0.
					int p = position - listview.getRefreshableView().getHeaderViewsCount();

					Intent intent = new Intent(context, FamilyHomeActivity.class);
					intent.putExtra("jid",data.get(p).getFamilyId());
					startActivity(intent);
					animationForNew();
				}
			});
		}else{
			// With nothing to show, the activity finishes right away and no adapter or click
			// handler is set.
			finish();
		}
	}
	
	
}
