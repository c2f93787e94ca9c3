/*
 * Feeds a family topic list. Position 0 is a spacer row 5 px tall, and every later position shows
 * list item position−1. A topic row shows sticky and digest badges, an HTML title, optional
 * content, up to three preview thumbnails with a music or video overlay, the author, the time and
 * the reply count. Thumbnail frames are sized from a 480-pixel-wide design, scaled by the width
 * passed to the constructor. setList must be called before rows appear.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyTopicListItem;
import shouji.gexing.groups.main.frontend.ui.family.model.TextBean;

public class TopicListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<FamilyTopicListItem> list;
	/**
	 * Screen width used to scale thumbnails; 480 keeps the layout's own sizes.
	 */
	private int width;
	public TopicListAdapter(Context context, int width) {
		super();
		this.context = context;
		this.width = width;
	}
	@Override
	public int getCount() {
		// The extra one is the spacer row, and a null list shows nothing at all, not even the
		// spacer.
		return (list==null)?0:(list.size()+1);
	}
	public void setList(ArrayList<FamilyTopicListItem> list) {
		this.list = list;
	}
	@Override
	public Object getItem(int position) {
		// Position 0 is the spacer and has no item; the other positions are shifted by one.
		return (position==0)?null:list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position==0){
			// The spacer is always inflated fresh, and its image is forced to full width and 5 px
			// height.
			convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_list_null, null);
			convertView.findViewById(R.id.main_family_list_null_iv).setLayoutParams(new LinearLayout.LayoutParams(-1,5));
		}else{
			// A recycled view may be a spacer, so reuse depends on finding the title view;
			// otherwise a topic row is inflated.
			if(convertView==null||convertView.findViewById(R.id.main_activity_family_home_item_tv_tilte)==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_home_item, null);
			}
			final FamilyTopicListItem item = list.get(position-1);
			final TextView top_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_zhiding);
			final TextView jinghua_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_jinghua);
			LinearLayout jt_ll = (LinearLayout) convertView.findViewById(R.id.main_activity_family_home_item_ll_jd);
			TextView title_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_tilte);
			TextView content_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_content);
			LinearLayout pic_ll = (LinearLayout) convertView.findViewById(R.id.main_activity_family_home_item_ll_pic);
			ImageView pic1_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_pic1);
			ImageView pic2_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_pic2);
			ImageView pic3_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_pic3);
			ImageView up1_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_up1);
			ImageView up2_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_up2);
			ImageView up3_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_up3);	
			ImageView upp1_iv=  (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_upp1);
			ImageView upp2_iv=  (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_upp2);
			ImageView upp3_iv=  (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_upp3);
			final RelativeLayout pic1_fl = (RelativeLayout) convertView.findViewById(R.id.main_activity_family_home_item_fr_pic1);
			final RelativeLayout pic2_fl = (RelativeLayout) convertView.findViewById(R.id.main_activity_family_home_item_fr_pic2);
			final RelativeLayout pic3_fl = (RelativeLayout) convertView.findViewById(R.id.main_activity_family_home_item_fr_pic3);
			TextView name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_name);
			TextView time_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_time);
			ImageView reply_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_home_item_iv_chat);
			TextView reply_num_tv = (TextView) convertView.findViewById(R.id.main_activity_family_home_item_tv_replynum);
			RelativeLayout[] iv_fl = new RelativeLayout[]{pic1_fl,pic2_fl,pic3_fl};
			ImageView[] iv_pic = new ImageView[]{pic1_iv,pic2_iv,pic3_iv};
			ImageView[] iv_up = new ImageView[]{up1_iv,up2_iv,up3_iv};
			ImageView[] iv_upp = new ImageView[]{upp1_iv,upp2_iv,upp3_iv};
			// Sizes are multiplied before dividing to keep integer precision, e.g. width 720 gives
			// 155*720/480 = 232 by 125*720/480 = 187. The overlay views in iv_upp keep their
			// layout size.
			if(width!=480){
				for(int i=0 ; i < 3 ; i++){
					iv_fl[i].setLayoutParams(new LinearLayout.LayoutParams(155*width/480,125*width/480));
					iv_pic[i].setLayoutParams(new RelativeLayout.LayoutParams(155*width/480,125*width/480));
					iv_up[i].setLayoutParams(new RelativeLayout.LayoutParams(155*width/480,125*width/480));
				}
			}
			reply_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			if(item.getIs_stick()==1){
				top_tv.setVisibility(View.VISIBLE);
			}else{
				top_tv.setVisibility(View.GONE);
			}
			if(item.getIs_digest()==1){
				jinghua_tv.setVisibility(View.VISIBLE);
			}else{
				jinghua_tv.setVisibility(View.GONE);
			}
			// The badge container is hidden only when neither the sticky nor the digest flag
			// equals 1.
			if(item.getIs_digest()!=1&&item.getIs_stick()!=1){
				jt_ll.setVisibility(View.GONE);
			}else{
				jt_ll.setVisibility(View.VISIBLE);
			}
			// getImages must not be null; an empty list hides the whole picture strip.
			if(item.getImages().size()==0){
				pic_ll.setVisibility(View.GONE);
			}else{
				pic_ll.setVisibility(View.VISIBLE);
				ArrayList<TextBean> url = item.getImages() ;
				// All three frames are hidden first so that a recycled row does not keep frames
				// from a topic that had more images.
				for(int i=0 ; i < 3 ; i++){
					iv_fl[i].setVisibility(View.GONE);
				}
				// At most three images are shown. Type 1 hides the overlay, type 3 shows the music
				// overlay and type 4 shows the video overlay. Any other type leaves the overlay
				// visible with whatever background it already had.
				for(int i=0 ; i < url.size() && i < 3 ; i++){
					iv_fl[i].setVisibility(View.VISIBLE);
					iv_upp[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(url.get(i).getContent(), iv_pic[i], options_header);
					switch (url.get(i).getType()) {
					case 1:
						iv_upp[i].setVisibility(View.GONE);
						break;
					case 3:
						iv_upp[i].setBackgroundResource(R.drawable.main_family_music_up);
						break;
					case 4:
						iv_upp[i].setBackgroundResource(R.drawable.main_family_video_up);
						break;

					default:
						break;
					}
				}
			}
			title_tv.setText(Html.fromHtml(item.getTitle()));
			if(item.getContent()==null||"".equals(item.getContent())){
				content_tv.setVisibility(View.GONE);
			}else{
				content_tv.setVisibility(View.VISIBLE);
				content_tv.setText(item.getContent());
			}
			name_tv.setText(item.getNickname());
			time_tv.setText(item.getAdd_time());
			reply_num_tv.setText(""+item.getReply_num());
		}
		return convertView;
	}
	/**
	 * Thumbnail options: one default image while loading, for an empty URI and on failure, with
	 * memory and disk caching and no scaling.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
	  .showStubImage(R.drawable.main_default_image)
	  .showImageForEmptyUri(R.drawable.main_default_image)
	  .showImageOnFail(R.drawable.main_default_image)
	  .cacheInMemory()
	  .cacheOnDisc()
	  .imageScaleType(ImageScaleType.NONE)
	  .build();
	
}
