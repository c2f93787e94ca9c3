package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.LeaveBean;

/**
 * Adapter for the conversation list: one row per LeaveBean, with the name, time, preview, unread
 * count and avatar.
 */
public class NewsLeaveListAdapter  extends MyBaseAdapter{
	private ArrayList<LeaveBean> list;
	private Context context;
	private TextView tvTitle;
	//时间
	private TextView tvTime ;
	//数字
	private TextView tvNum;
	//内容
	private TextView tvDesc;
	//头像
	private ImageView ivheader1;
	//网络图片DisplayImageOptions，
		DisplayImageOptions options_header = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.main_avatar_default)
		.showImageForEmptyUri(R.drawable.main_avatar_default)
		.showImageOnFail(R.drawable.main_avatar_default)
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.NONE)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	public NewsLeaveListAdapter(Context mContext,ArrayList<LeaveBean> _list){
		this.list = _list;
		this.context = mContext;
		}
		
	//更新adapter数据
	public void setData(ArrayList<LeaveBean> _list){
		this.list = _list;
		}
		
		
	@Override
	public int getCount() {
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
	    // Rows are recycled, so each view below is set in both branches of its condition and no
	    // value carries over from an earlier row.
	    if(convertView == null){
	    	convertView = LayoutInflater.from(context).inflate(R.layout.main_news_chat_list_item, null);
	    	}
		tvTitle = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_title);//名字
		tvTime = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_time);//时间
		tvNum = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_num);//数字
		tvDesc = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_desc);//内容
		ivheader1 = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header1);//头像
		LeaveBean bean = list.get(position);					
		if(bean !=null){
			//姓名
			if(bean.getUser() != null)
				tvTitle.setText(bean.getUser().getNickname());
			else
				tvTitle.setText("");
			//时间
			tvTime.setText(bean.getTime());
			//内容
			tvDesc.setText(Html.fromHtml(bean.getContent()));
			//未读数量
			if(bean.getNew_msg() > 0){
				tvNum.setText(""+bean.getNew_msg());
				tvNum.setVisibility(View.VISIBLE);
				}
			else{
				tvNum.setVisibility(View.GONE);
				}
			//ICON
			if(bean.getUser() != null && bean.getUser().getAvatar() != null && !"".equals(bean.getUser().getAvatar())){
				ImageLoader.getInstance().displayImage(bean.getUser().getAvatar(), ivheader1,options_header);
				}
			else{
				ivheader1.setImageResource(R.drawable.main_avatar_default);
				}
			}
		return convertView;
		}

}
