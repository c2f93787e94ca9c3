/*
 * Builds one row per family news item, inflating the row layout only when no recycled view is
 * given, and fills in its message, creator name and time.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.FamilyNewsBean;

/**
 * 家族动态列表：每行显示动态内容、发布人和时间
 */
public class NewsFamilyListAdapter extends ArrayListAdapter<FamilyNewsBean> {

	/**
	 * Takes the list first and the context second, the reverse of the ArrayListAdapter constructor
	 * it forwards to.
	 */
	public NewsFamilyListAdapter(ArrayList<FamilyNewsBean> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_news_family_active_item, null);
		}
		FamilyNewsBean bean = getItem(position);
		TextView tvdesc = getViewById(convertView, R.id.main_news_family_tv_intro);
		TextView tvname = getViewById(convertView, R.id.main_news_family_send_name);
		TextView tvtime = getViewById(convertView, R.id.main_news_family_tv_time);
		View tvheight = getViewById(convertView, R.id.main_news_tj_child_divider_title_height);
		// Hidden on every bind, recycled rows included, so this list never shows that divider.
		tvheight.setVisibility(View.GONE);
		tvdesc.setText(bean.getFamily_message());
		tvname.setText(bean.getFamily_create_name());
		tvtime.setText(bean.getFamily_create_time());
		return convertView;
	}
}
