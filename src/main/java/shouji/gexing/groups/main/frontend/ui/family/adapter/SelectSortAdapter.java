/*
 * Lists family categories by name and marks the row whose position equals cur with a check icon.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

/**
 * 选择家族分类的列表，选中的一行显示对勾
 */
public class SelectSortAdapter extends ArrayListAdapter<FamilySortBean> {

	private int cur = -1;// 选中的行，-1 未选

	public SelectSortAdapter(Context context, ArrayList<FamilySortBean> list) {
		super(context, list);
	}

	/**
	 * Only stores the position; visible rows change the next time the list calls getView, for
	 * example after notifyDataSetChanged.
	 */
	public void setCur(int cur) {
		this.cur = cur;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_activity_family_sort_select_item, null);
		}
		((TextView) convertView.findViewById(R.id.main_activity_family_sort_select_item_tv)).setText(getItem(position).getCategoryName());
		// Set on every call because recycled rows may carry another position's icon state;
		// INVISIBLE keeps the icon's space so the text does not shift.
		convertView.findViewById(R.id.main_activity_family_sort_select_item_iv).setVisibility(position == cur ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
