package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortBean;

/**
 * 家族分类网格：每格显示一个分类名
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FamilySortBean> list;

	public SortAdapter(Context context, ArrayList<FamilySortBean> list) {
		this.context = context;
		this.list = list;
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
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 30, 0, 30);
		}
		tv.setText(list.get(position).getCategoryName());
		return tv;
	}
}
