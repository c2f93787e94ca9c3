package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.FamilyNewsBean;

/**
 * 家族动态列表：每行显示动态内容、发布人和时间
 */
public class NewsFamilyListAdapter extends MyBaseAdapter {

	private ArrayList<FamilyNewsBean> data;
	private Context context;

	public NewsFamilyListAdapter(ArrayList<FamilyNewsBean> list, Context context) {
		this.data = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_news_family_active_item, null);
		}
		FamilyNewsBean bean = data.get(position);
		TextView tvdesc = getViewById(convertView, R.id.main_news_family_tv_intro);
		TextView tvname = getViewById(convertView, R.id.main_news_family_send_name);
		TextView tvtime = getViewById(convertView, R.id.main_news_family_tv_time);
		View tvheight = getViewById(convertView, R.id.main_news_tj_child_divider_title_height);
		tvheight.setVisibility(View.GONE);
		tvdesc.setText(bean.getFamily_message());
		tvname.setText(bean.getFamily_create_name());
		tvtime.setText(bean.getFamily_create_time());
		return convertView;
	}
}
