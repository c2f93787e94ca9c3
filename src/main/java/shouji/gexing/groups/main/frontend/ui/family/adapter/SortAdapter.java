/*
 * Shows each family category name in a plain centred TextView built in code instead of inflated
 * from a layout.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

/**
 * 家族分类网格：每格显示一个分类名
 */
public class SortAdapter extends ArrayListAdapter<FamilySortBean> {

	public SortAdapter(Context context, ArrayList<FamilySortBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is always one this adapter created, so it can be cast back to
		// TextView; the padding values are in pixels.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 30, 0, 30);
		}
		tv.setText(getItem(position).getCategoryName());
		return tv;
	}
}
