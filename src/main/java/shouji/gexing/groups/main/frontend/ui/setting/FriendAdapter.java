/*
 * Binds Friend items to rows of the friend list. Each row shows an avatar that is loaded
 * asynchronously, the nickname and intro rendered from HTML, the sex text and the age. Recycled
 * rows reuse the views cached in a ViewHolder tag, so each row is inflated only once.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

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

import java.util.List;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;

public class FriendAdapter extends ArrayListAdapter<Friend>{
    /**
     * The default avatar is shown while loading, for an empty URI and on failure; images are
     * cached in memory and on disk and displayed unscaled.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.main_avatar_default)          // 设置图片下载期间显示的图片
    .showImageForEmptyUri(R.drawable.main_avatar_default)  // 设置图片Uri为空或是错误的时候显示的图片
    .showImageOnFail(R.drawable.main_avatar_default)       // 设置图片加载或解码过程中发生错误显示的图片
    .cacheInMemory()                        // 设置下载的图片是否缓存在内存中
    .cacheOnDisc()                          // 设置下载的图片是否缓存在SD卡中
    .imageScaleType(ImageScaleType.NONE)
    .build();
	
	private LayoutInflater mInflater;
	
	public FriendAdapter(Context context, List<Friend> list) {
		super(context, list);
		// mContext is set by the base constructor, so it must run first for this call to work.
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and its child views are looked up once and
			// stored in the holder set as the view's tag.
			convertView = mInflater.inflate(R.layout.main_friend_lv_item, null);
			holder.lv_item_avatar = (ImageView)getViewById(convertView, R.id.lv_item_avatar);
			holder.lv_item_name = (TextView)getViewById(convertView, R.id.lv_item_name);
			holder.lv_item_gender_tv = (TextView)getViewById(convertView, R.id.lv_item_gender_tv);
			holder.lv_item_age = (TextView)getViewById(convertView, R.id.lv_item_age);
			holder.lv_item_intro = (TextView)getViewById(convertView, R.id.lv_item_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Friend mFriend = (Friend)getItem(position);
		// Fields are bound only when the item is non-null.
		if (mFriend != null) {
			ImageLoader.getInstance().displayImage(mFriend.getAvatar_url(), holder.lv_item_avatar, options);
			holder.lv_item_name.setText(Html.fromHtml(mFriend.getNickname()));
			holder.lv_item_gender_tv.setText(mFriend.getSex());
			// A non-empty age gets the 岁 suffix, so "15" shows as "15岁", while an empty age shows
			// as blank.
			holder.lv_item_age.setText(mFriend.getAge().equals("") ? "" : mFriend.getAge() + "岁");
			holder.lv_item_intro.setText(Html.fromHtml(mFriend.getIntro()));
		}		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the view lookups.
	 */
	static class ViewHolder  {
		ImageView lv_item_avatar;
		TextView lv_item_name;
		TextView lv_item_gender_tv;
		TextView lv_item_age;
		TextView lv_item_intro;
	}
}
