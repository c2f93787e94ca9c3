package shouji.gexing.groups.plugin.visit.frontend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;

/**
 * 回复列表: one row per reply with its author, title and time. A null list shows no rows.
 */
public class ListDetailAdapter extends BaseAdapter {
	private ArrayList<ConversationBean> list;
	private Context context;

	public ListDetailAdapter(ArrayList<ConversationBean> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.visit_list_detail_item, parent, false);
		}
		ConversationBean item = list.get(position);
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_name)).setText(item.getUid());
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_sendtime)).setText(item.getAddtime());
		return convertView;
	}
}
