/*
 * Binds each ConversationBean to a row of visit_list_detail_item, showing the author id, title and
 * add time. A row view is inflated only when the list supplies none. All three texts are set on
 * every call, so a recycled row never keeps the previous item's values.
 */
package shouji.gexing.groups.plugin.visit.frontend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;

/**
 * 回复列表: one row per reply with its author, title and time. A null list shows no rows.
 */
public class ListDetailAdapter extends ArrayListAdapter<ConversationBean> {

	public ListDetailAdapter(ArrayList<ConversationBean> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false: the ListView attaches the row itself, while the parent still
			// supplies the layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.visit_list_detail_item, parent, false);
		}
		// Comes from the ArrayListAdapter base class. The uid is what the name field shows.
		ConversationBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_name)).setText(item.getUid());
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.visit_list_detail_item_tv_sendtime)).setText(item.getAddtime());
		return convertView;
	}
}
