/*
 * Binds a list of LeaveContentBean messages to chat-style rows. A message whose sender id equals
 * the uid given at construction goes on the right-hand layout, and all others go on the left.
 * getView inflates a fresh row on every call and shows either the message text, with face markup
 * resolved through getter, or the first attached picture; the avatar loads through the shared
 * ImageLoader. Tapping the avatar opens PersonalCardActivity for that sender, and tapping the
 * picture opens SinglePhotoActivityNew with a one-item photo list. The constructor needs a
 * non-null list and an Activity as context, because the avatar click casts it.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import shouji.gexing.framework.utils.FaceUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.LeaveContentBean;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

public class NewsLeaveAdapter extends MyBaseAdapter{
	/**
	 * Backing list; getCount and getView read it without a null check, so it must not be null.
	 */
	private ArrayList<LeaveContentBean> list;
	private Context context;
	/**
	 * Id of the viewing user; only a message whose sender id equals it is drawn with the
	 * right-hand layout.
	 */
	private String uid;
	//头像
			private ImageView ivHeader;
			//内容
			private TextView tvMsg;
			//图片
			private ImageView ivMsg;
			//时间
			private TextView tvtime;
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
			/**
			 * Picture options: a placeholder while loading, the failure image for an empty URI or
			 * a failed load, memory and disk caching, no scaling, and unlike options_header no
			 * rounded corners.
			 */
			DisplayImageOptions options_content = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_default_image)
			.showImageForEmptyUri(R.drawable.main_image_load_fail)
			.showImageOnFail(R.drawable.main_image_load_fail)
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE)
			.build();
			public NewsLeaveAdapter(Context mContext,ArrayList<LeaveContentBean> _list,String uid){
				this.list = _list;
				this.context = mContext;
				this.uid = uid;
				}
			
			//更新adapter数据
			public void setData(ArrayList<LeaveContentBean> _list){
				// Only swaps the reference; nothing here notifies the list view, so the caller has
				// to trigger the refresh.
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
				// The position doubles as the id, so an id no longer matches the same message once
				// the list changes.
				return position;
				}
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LeaveContentBean bean = list.get(position);
				// For a null entry all binding is skipped and convertView is returned as it was
				// passed in.
				if(bean !=null)
					{
					// The user and its id must both be present for the right-hand layout; a
					// message with no user falls to the left.
					if(bean.getUser() != null && bean.getUser().getId() != null && bean.getUser().getId().equals(uid)){
//						视图复用问题布局不一致重新加载否则崩溃
							convertView = LayoutInflater.from(context).inflate(R.layout.main_news_chat_right, null);
					}
					else{
							  convertView = LayoutInflater.from(context).inflate(R.layout.main_news_chat_left, null);
					}
						// These widget fields are shared by every row and overwritten on each
						// call, so the click listeners below capture local finals instead of
						// reading them.
						tvtime = (TextView) getViewById(convertView, R.id.main_news_chat_tv_time);
						ivHeader = (ImageView) getViewById(convertView, R.id.main_news_chat_iv_header);
						tvMsg = (TextView) getViewById(convertView, R.id.main_news_chat_tv_msg);
						ivMsg = (ImageView) getViewById(convertView, R.id.main_news_chat_iv_msg1);
						// All three start hidden so that only the content the message actually
						// carries is turned back on below.
						tvMsg.setVisibility(View.GONE);
						ivMsg.setVisibility(View.GONE);
						tvtime.setVisibility(View.GONE);
						
						//消息时间
						if(bean.getText() != null){
							tvtime.setText(bean.getText().getTime());
							}
						//头像点击
						final String userid = bean.getUser() != null ? bean.getUser().getId() : null;
						// The listener passes the userid captured at bind time, which is null when
						// the message has no user.
						ivHeader.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent ii=new Intent();
								//传入参数uid的值
								ii.putExtra("uid",userid);
								ii.setClass(context, PersonalCardActivity.class);
								context.startActivity(ii);
								((Activity)context).overridePendingTransition(R.anim.main_translatex100to0,R.anim.main_translatex0tof100);
								}
							});
						
						//消息内容\消息图片
						if(bean.getText() != null && !"".equals(bean.getText().getContent())){
							//消息内容
							tvMsg.setText(Html.fromHtml(FaceUtils.getCharSequence(bean.getText().getContent()), getter, null));
							tvMsg.setVisibility(View.VISIBLE);
							}
						else if(bean.getText() != null && bean.getText().getPic() != null && bean.getText().getPic().size()>0){
							// Reached only when the content is exactly the empty string and at
							// least one picture exists; only the first URL is loaded and passed
							// on, so three pictures still give a one-item photos list opened at
							// position 0.
							ivMsg.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(bean.getText().getPic().get(0), ivMsg,options_content);
							//传一个只有一个PIC的数组
							final ArrayList<Pic> pic_list = new ArrayList<Pic>();
							Pic pic =new Pic();
							pic.setPhoto_url(bean.getText().getPic().get(0));
							pic_list.add(pic);
							
							ivMsg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent mIntent=new Intent(context,SinglePhotoActivityNew.class);
									mIntent.putParcelableArrayListExtra("photos", pic_list);
									mIntent.putExtra("data", true);
									mIntent.putExtra("position",0);
									context.startActivity(mIntent);
									}
								});
							}
						
						//头像
						if(bean.getUser() == null || bean.getUser().getAvatar() == null || "".equals(bean.getUser().getAvatar())){
							//加载默认头像
							ivHeader.setImageResource(R.drawable.main_avatar_default);
							}
						else{
							// A null user, a null avatar or an empty avatar string takes the
							// branch above and sets the default drawable without going through the
							// loader.
							ImageLoader.getInstance().displayImage(bean.getUser().getAvatar(), ivHeader,options_header);
							}
					}
				return convertView;
				}
			
			
			/**
			 * Reads each img source as an integer drawable resource id and sizes the drawable to
			 * its intrinsic width and height. A source such as "abc" throws NumberFormatException,
			 * and an id with no resource throws from getResources; both cases return null.
			 */
			public Html.ImageGetter getter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable d = null;
					try {
						int id = Integer.parseInt(source);// source 是表情资源的id
						d = context.getResources().getDrawable(id);
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					} catch (Exception e) {
						// source 不是资源id时返回 null
						d = null;
					}
					return d;
					}
				};
	}
