/*
 * Renders one conversation's messages, inflating each row from a left or right bubble layout
 * depending on whether the sender equals the uid given to the constructor. A text message is
 * passed through FaceUtils and Html.fromHtml, with getter resolving img sources as drawable ids.
 * An image message shows its first thumbnail and opens a photo viewer over all of its large
 * images. Tapping the avatar opens the sender's personal card. showTime keeps the last shown time
 * in the time field to decide whether a new timestamp is displayed.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.ChatItemBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.PictureBean;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

/**
 * 单个聊天界面的adapter
 */
public class NewsChatAdapter extends MyBaseAdapter {
	/**
	 * uid is the local user, whose messages go on the right; avatar is the other party's image
	 * URL, used on every left-side row; time is the last timestamp seen by showTime.
	 */
	private String time,uid,avatar;
	private ArrayList<ChatItemBean> list;
	private Context context;
	// 头像/图片消息/文字消息/时间
	private ImageView ivHeader, ivMsg;
	/**
	 * Reassigned for each row in getView; showTime acts on whichever tvtime was assigned last.
	 */
	private TextView tvMsg, tvtime;
	
	public NewsChatAdapter(Context mContext, ArrayList<ChatItemBean> _list,String uid,String avatar) {
		this.list = _list;
		this.context = mContext;
		this.uid = uid;
		this.avatar = avatar;
	}

	public void setData(ArrayList<ChatItemBean> _list) {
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
		ChatItemBean bean = list.get(position);
		if (bean != null) {
			boolean isMe = false ;
			// A sender other than uid gets the left layout. A new view is inflated on every call,
			// so convertView is never reused and a row always matches its sender's side.
			if (!bean.getChat_from().equals(uid)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_news_chat_left, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_news_chat_right, null);
				isMe = true;
			}
			tvtime = getViewById(convertView, R.id.main_news_chat_tv_time);
			ivHeader = getViewById(convertView, R.id.main_news_chat_iv_header);
			tvMsg = getViewById(convertView, R.id.main_news_chat_tv_msg);
			ivMsg = getViewById(convertView, R.id.main_news_chat_iv_msg1);
			// Both message views start hidden; exactly one is shown below, or neither when
			// is_image is not N and the message has no images.
			tvMsg.setVisibility(View.GONE);
			ivMsg.setVisibility(View.GONE);
			final String userid = bean.getChat_from();
			ivHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("uid", userid);
					intent.setClass(context, PersonalCardActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(
							R.anim.main_translatex100to0,
							R.anim.main_translatex0tof100);
				}
			});
			tvtime.setVisibility(View.VISIBLE);
			tvtime.setText(bean.getAdd_time());
			// Any is_image value other than N, after trimming, is treated as an image message.
			if ("N".equals(bean.getIs_image().trim())) {
				tvMsg.setText(Html.fromHtml(
						FaceUtils.getCharSequence(bean.getContent()),
						getter, null));
				tvMsg.setVisibility(View.VISIBLE);
			} else if (bean.getImages() != null && bean.getImages().size() > 0) {
				ivMsg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						bean.getImages().get(0).getSrc(), ivMsg,
						options_content);
				// The viewer list holds the big source of every image, while the row shows only
				// the first image's small source; the viewer opens at index 0.
				final ArrayList<Pic> pic_list = new ArrayList<Pic>();
				for (int i = 0; i < bean.getImages().size(); i++) {
					Pic pic = new Pic();
					pic.setPhoto_url(bean.getImages().get(i).getBigSrc());
					pic_list.add(pic);
				}
				ivMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(context,
								SinglePhotoActivityNew.class);
						mIntent.putParcelableArrayListExtra("photos",
								pic_list);
						mIntent.putExtra("data", true);
						mIntent.putExtra("position", 0);
						context.startActivity(mIntent);

					}
				});
			}
			// Only left-side rows get an avatar here: a null or empty URL falls back to the
			// default drawable directly, and anything else goes through ImageLoader. Right-side
			// rows keep the header image their layout supplies.
			if(!isMe){
				if(avatar==null || "".equals(avatar)){
					ivHeader.setImageResource(R.drawable.main_avatar_default);
				}else{
					ImageLoader.getInstance().displayImage(
							avatar, ivHeader,
							options_header);
				}
			}
		}
		return convertView;
	}

	/**
	 * 判斷是否顯示時間
	 */
	private void showTime(String curTime) {
		tvtime.setVisibility(View.GONE);
		if (time != null && !"".equals(time)) {
			// Dashes, whitespace and colons are removed and the rest is parsed as a number, so a
			// time like HH:mm:ss becomes HHmmss; a leftover that is not numeric throws
			// NumberFormatException.
			long longstr = Long.valueOf(curTime.replaceAll("[-\\s:]", ""));
			long laststr = Long.valueOf(time.replaceAll("[-\\s:]", ""));
			int c = (int) Math.abs((longstr - laststr));
			System.out.println("cur:" + longstr + " last:" + laststr + " 差："
					+ c);
			// The gap is measured in these digit numbers, not in seconds: 10:00:59 to 10:01:00
			// gives 100100 - 100059 = 41, so the time is shown, while two times 5 seconds apart
			// within the same minute give 5 and are not shown.
			if (Math.abs(longstr - laststr) > 5) {
				tvtime.setText(TimeUtils.getChatShowTime(curTime));
				tvtime.setVisibility(View.VISIBLE);
			}
			// time advances on every call, so each time is compared with the one just before it,
			// whether or not that one was shown.
			time = curTime;
		} else {
			tvtime.setText(TimeUtils.getChatShowTime(curTime));
			tvtime.setVisibility(View.VISIBLE);
			time = curTime;
		}

	}

	// 头像
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_avatar_default)
			.showImageForEmptyUri(R.drawable.main_avatar_default)
			.showImageOnFail(R.drawable.main_avatar_default).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	// 主体内容
	DisplayImageOptions options_content = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_default_image)
			.showImageForEmptyUri(R.drawable.main_default_image)
			.showImageOnFail(R.drawable.main_default_image)
			.cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.NONE).build();

	/**
	 * Html.fromHtml calls this for each img tag. The src must be an integer resource id: a
	 * non-numeric or unknown id returns null, and a found drawable is sized to its intrinsic width
	 * and height.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// 根据id从资源文件中获取图片对象
			int id;
			try {
				id = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			Drawable d;
			try {
				d = context.getResources().getDrawable(id);
			} catch (Resources.NotFoundException e) {
				return null;
			}
			if (d == null) {
				return null;
			}
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
}
