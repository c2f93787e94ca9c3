package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

/**
 * 选择家族分类的列表，选中的一行显示对勾
 */
public class SelectSortAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FamilySortBean> list;
	private int cur = -1;// 选中的行，-1 未选

	public SelectSortAdapter(Context context, ArrayList<FamilySortBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setCur(int cur) {
		this.cur = cur;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_sort_select_item, null);
		}
		((TextView) convertView.findViewById(R.id.main_activity_family_sort_select_item_tv)).setText(list.get(position).getCategoryName());
		convertView.findViewById(R.id.main_activity_family_sort_select_item_iv).setVisibility(position == cur ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
