/*
 * Lists private-message conversations, one row per ChatModel, with the partner's nickname, last
 * update time, a content preview, an unread-count badge and an avatar. Rows recycle convertView,
 * so each field is set again on every bind.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.ChatModel;

/**
 * 私信列表的adapter
 * 
 */
public class NewsChatListAdapter extends MyBaseAdapter {

	private ArrayList<ChatModel> list;
	private Context context;
	// 标题/时间/消息/头像
	private TextView tvTitle, tvNum, tvTime, tvDesc;
	private ImageView ivheader1;

	public NewsChatListAdapter(Context mContext, ArrayList<ChatModel> _list) {
		this.list = _list;
		this.context = mContext;
	}

	/**
	 * Replaces the list reference only; callers must trigger notifyDataSetChanged themselves.
	 */
	public void setData(ArrayList<ChatModel> _list) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_news_chat_list_item, null);
		}

		tvTitle = getViewById(convertView, R.id.main_fragement_news_item_tv_title);
		tvTime = getViewById(convertView, R.id.main_fragement_news_item_tv_time);
		tvNum = getViewById(convertView, R.id.main_fragement_news_item_tv_num);
		tvDesc = getViewById(convertView, R.id.main_fragement_news_item_tv_desc);
		ivheader1 = getViewById(convertView, R.id.main_fragement_news_item_iv_header1);
		ChatModel bean = list.get(position);
		// A null bean leaves the recycled view's old content in place.
		if (bean != null) {
			tvTitle.setText(bean.getNickname());
			tvTime.setText(bean.getUpdate_time());
			tvDesc.setText(bean.getContent());
			// The badge appears only for a positive new_num; zero or a negative value hides it, so
			// a recycled row never keeps an old count.
			if (bean.getNew_num() > 0) {
				tvNum.setText(bean.getNew_num() + "");
				tvNum.setVisibility(View.VISIBLE);
			} else {
				tvNum.setVisibility(View.GONE);
			}
			// A null or empty avatar sets the default drawable without going through ImageLoader;
			// otherwise the URL is loaded, with the same default shown as placeholder and on
			// failure.
			if(bean.getAvatar()==null || "".equals(bean.getAvatar())){
				ivheader1.setImageResource(R.drawable.main_avatar_default);
			}else{
				ImageLoader.getInstance().displayImage(
						bean.getAvatar(), ivheader1,
						options_header);
			}
		}
		return convertView;
	}

	// 头像
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_avatar_default)
			.showImageForEmptyUri(R.drawable.main_avatar_default)
			.showImageOnFail(R.drawable.main_avatar_default).cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE).build();

}
