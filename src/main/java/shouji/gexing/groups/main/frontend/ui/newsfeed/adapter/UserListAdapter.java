/*
 * Binds a list of NewsUserBean into ListView rows showing nickname, optional add time, intro and
 * avatar. getView reuses convertView, looks up its subviews on each call into shared fields and
 * binds the bean at the same position. setData only swaps the list reference, so callers must
 * notify the view afterwards.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsUserBean;

public class UserListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<NewsUserBean> list;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvIntro;
    private ImageView ivheader;
    private View height;
    
    
	public void setData(ArrayList<NewsUserBean> _list) {
		this.list = _list;
	}
	public UserListAdapter(Context mContext,ArrayList<NewsUserBean> _list){
		this.list = _list;
		this.context = mContext;
	}
	
	@Override
	public int getCount() {
		// Throws NullPointerException if the list is null, since neither the constructor nor
		// setData rejects null.
		return list.size();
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
		// 1.初始一个view或视图
		if(convertView==null){
			convertView =LayoutInflater.from(context).inflate(R.layout.main_fragment_news_user_item, null);
		}
		height = convertView.findViewById(R.id.main_news_user_height);
		tvName = (TextView)convertView.findViewById(R.id.main_news_user_name);
		tvTime = (TextView)convertView.findViewById(R.id.main_news_user_tv_time);
		tvIntro = (TextView)convertView.findViewById(R.id.main_news_user_tv_intro);
		ivheader = (ImageView)convertView.findViewById(R.id.main_news_user_iv_header);
		// The spacer is hidden on every row, regardless of position.
		height.setVisibility(View.GONE);
		NewsUserBean bean = list.get(position);
		if (bean != null) {
			tvName.setText(bean.getNickname());
			// Hiding the time when it is null or empty keeps a recycled row from showing an
			// earlier row's time.
			if(bean.getAddtime()!=null&&!"".equals(bean.getAddtime())){
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(bean.getAddtime());
			}else{
				tvTime.setVisibility(View.GONE);
			}
			tvIntro.setText(bean.getIntro());
			// A null or empty avatar URL shows the default avatar instead of starting a load.
			if (bean.getAvatar_url()!=null&&!"".equals(bean.getAvatar_url())) {
				ImageLoader.getInstance().displayImage(bean.getAvatar_url(), ivheader);
			}else{
				ivheader.setImageResource(R.drawable.main_avatar_default);
			}
		}
		return convertView;
	}
	
}
