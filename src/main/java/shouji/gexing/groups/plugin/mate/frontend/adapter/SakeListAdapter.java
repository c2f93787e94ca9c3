/*
 * Adapter for the shake result list: each row is mate_sake_list_item showing one SakeUserBean's
 * nickname.
 */
package shouji.gexing.groups.plugin.mate.frontend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.plugin.mate.service.bean.SakeUserBean;

/**
 * 摇一摇结果列表: one row per user found, showing the nickname.
 */
public class SakeListAdapter extends ArrayListAdapter<SakeUserBean> {

	public SakeListAdapter(Context context, List<SakeUserBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its nickname text is replaced, so a row never
		// keeps the previous user's name.
		if (convertView == null) {
			// Passing parent with false takes layout params from the parent without attaching the
			// row, since the list view adds rows itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mate_sake_list_item, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.mate_sake_list_item_tv_nickname);
		tvName.setText(getItem(position).getNickname());
		return convertView;
	}
}
