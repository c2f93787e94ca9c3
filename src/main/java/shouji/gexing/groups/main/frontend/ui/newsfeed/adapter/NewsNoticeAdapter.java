/*
 * Binds NoticeBean announcements to reused rows, showing the HTML-rendered content, the source
 * wrapped as 来自【…】 and the time as text.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NoticeBean;

public class NewsNoticeAdapter extends MyBaseAdapter {

	/**
	 * Must be non-null, since getCount reads its size without a check.
	 */
	private ArrayList<NoticeBean> data;
	private Context context;
	// 公告
		private TextView tvdesc;
		// 来源
		private TextView tvname;
		private TextView tvtime;
		private View tvheight;
	/**
	 * Unlike the other adapters here, the constructor takes the list before the context.
	 */
	public NewsNoticeAdapter(ArrayList<NoticeBean> list,Context context){
		this.data = list;
		this.context =context;
		}
		public void setList(ArrayList<NoticeBean> list){
			this.data = list;
			}
		@Override
		public int getCount() {
			return data.size();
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
			if(convertView == null){
		    	convertView = LayoutInflater.from(context).inflate(R.layout.main_news_family_active_item, null);
		    	}
			tvdesc = (TextView) getViewById(convertView, R.id.main_news_family_tv_intro);
			tvname = (TextView) getViewById(convertView, R.id.main_news_family_send_name);
			tvtime = (TextView) getViewById(convertView, R.id.main_news_family_tv_time);
			tvheight = (View) getViewById(convertView, R.id.main_news_tj_child_divider_title_height);
			// The divider is hidden on every row.
			tvheight.setVisibility(View.GONE);
				// Guards against a position past the end of the list; when it fails, the recycled
				// row keeps its previous texts.
				if(data != null && data.size() > position){
					NoticeBean bean = data.get(position);
					//内容
					if(bean.getNoticeContent() !=null){
						// Rendered with Html.fromHtml and no image getter, so face markup is not
						// turned into drawables here.
						tvdesc.setText(Html.fromHtml(bean.getNoticeContent()));
						}else{
						// Cleared explicitly so that a recycled row does not keep the previous
						// notice's text.
						tvdesc.setText("");
						}
					//来源
					tvname.setText("来自【"+bean.getNoticeSource()+"】");
					
					//时间
					tvtime.setText(""+bean.getNoticeTime());
					
					}
					
		
			return convertView;
		}

}
