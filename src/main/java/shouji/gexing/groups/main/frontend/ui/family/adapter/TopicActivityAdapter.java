/*
 * Turns a topic's floors (posts) into list rows. For a floor with a user, the row shows avatar,
 * name, level, floor label, an optional address and a content area. That content area is rebuilt
 * from the floor's detail entries as images, HTML text with face icons, music and video views.
 * Clicks open a profile, a map point, a sub-page, a photo viewer, a music page or a browser. When
 * the owning TopicActivity has ishide set, the next click on most of these only clears the flag.
 * The installed-package list is read once in the constructor, and setflashinfo scans it to decide
 * whether music and video clicks launch or offer the plugin install dialog.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.FaceUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.mate.frontend.ui.SetPointActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyMusicActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FloorBean;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

public class TopicActivityAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Floors to render; stays null until setList is called, and getCount reports 0 in that state.
	 */
	private ArrayList<FloorBean> list;
	private String title;
	private String num;
	/**
	 * Owning screen whose public ishide flag the click handlers read and clear, and whose
	 * intoSubPage is called for chat clicks.
	 */
	private TopicActivity activity;
	/**
	 * Options for pictures and video thumbnails in the content area: one default drawable while
	 * loading, for an empty URI and on failure, with memory and disk caching and no scaling.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	  .showStubImage(R.drawable.main_news_hot_default_pic)
	  .showImageForEmptyUri(R.drawable.main_news_hot_default_pic)
	  .showImageOnFail(R.drawable.main_news_hot_default_pic)
	  .cacheInMemory()
	  .cacheOnDisc()
	  .imageScaleType(ImageScaleType.NONE)
	  .build();
	  /**
	   * Assigned by setflashinfo when the package "com.adobe.flashplayer" is in appPackage;
	   * nothing here resets it to null, so once found it stays set. While null, music and video
	   * clicks show the install dialog.
	   */
	  private PackageInfo flashInfo = null;
	  /**
	   * WebViews torn down by clearFlash.
	   */
	  ArrayList<WebView> arrlist = new ArrayList<WebView>();
	  /**
	   * Snapshot of installed packages taken at construction, so a package installed later is not
	   * seen by this adapter.
	   */
	  List<PackageInfo> appPackage;
	public TopicActivityAdapter(Context context, TopicActivity activity) {
		super();
		this.context = context;
		this.activity=activity;
		appPackage = context.getPackageManager().getInstalledPackages(0);
	}
	/**
	 * Replaces the data without calling notifyDataSetChanged; the caller has to trigger a refresh.
	 */
	public void setList(ArrayList<FloorBean> list, String title, String num) {
		this.list = list;
		this.title = title;
		this.num = num;
	}
	@Override
	public int getCount() {
		return (list==null)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// No null or range check, so calling this before setList throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it has the avatar view and the floor has a user; any
		// other case is inflated fresh.
		if(convertView==null||convertView.findViewById(R.id.main_activity_family_topic_item_iv_avatar)==null||list.get(position).getUser()==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_topic_item, null);
		}
		// Rows whose floor has no user come back as the plain inflated layout with nothing bound.
		final FloorBean item = list.get(position);
		ImageView avatar_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_topic_item_iv_avatar);
		TextView name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_name);
		TextView level_name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_level_name);
		TextView level_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_level);
		TextView host_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_host);
		TextView time_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_time);
		TextView address_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_address);
		TextView commentNum_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_chat);
		LinearLayout content_ll = (LinearLayout) convertView.findViewById(R.id.main_activity_family_topic_item_ll_content);
		RelativeLayout address_rl = (RelativeLayout) convertView.findViewById(R.id.main_activity_family_topic_item_rl_address);
		LinearLayout chat_ll = (LinearLayout) convertView.findViewById(R.id.main_activity_family_topic_item_ll_chat);
		if(item.getUser()!=null){
			ImageLoader.getInstance().displayImage(item.getUser().getAvatar(), avatar_iv);
			avatar_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While ishide is set, a tap only clears the flag; the following tap opens the
					// profile.
					if(activity.ishide){
						activity.ishide = false;
					}else{
						Intent intent = new Intent(context,PersonalCardActivity.class);
						intent.putExtra("uid", item.getUser().getUid());
						context.startActivity(intent);
					}
				}
			});
			name_tv.setText(item.getUser().getNickname());
			level_name_tv.setText(item.getUser().getMylevel());
			// The level id gets the suffix "级", e.g. 3 becomes "3级".
			level_tv.setText(item.getUser().getMylevel_id()+"级");
			time_tv.setText(item.getAdd_time());
			commentNum_tv.setText(item.getComment_num());
			// getAddress must not be null; a blank or whitespace-only address hides the whole
			// address row.
			if(item.getAddress().trim().equals("")){
				address_rl.setVisibility(View.GONE);
			}else{
				address_rl.setVisibility(View.VISIBLE);
				address_tv.setText(item.getAddress());
				if(item.getAddress().length()>7){
					address_tv.setText(item.getAddress());
				}
				address_rl.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context,SetPointActivity.class);
						// Coordinates are sent as integer microdegrees, e.g. latitude 39.9042 ×
						// 1E6 becomes 39904200.
						intent.putExtra("lat", (int)(item.getLatitude()*1E6));
						intent.putExtra("lon", (int)(item.getLongitude()*1E6));
						intent.putExtra("address", item.getAddress());
						context.startActivity(intent);
					}
				});
			}
			chat_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Position 0 is the first floor, and its chat area opens no sub-page.
					if(position!=0){
						activity.intoSubPage(position);
					}
				}
			});
			// Floor "1" is labelled "楼主" on the highlight colour; any other floor, e.g. "5",
			// becomes "5楼" on grey.
			if(item.getFloor().equals("1")){
				host_tv.setText("楼主");
				host_tv.setBackgroundColor(context.getResources().getColor(R.color.main_family_des));
			}else{
				host_tv.setText(item.getFloor()+"楼");
				host_tv.setBackgroundColor(context.getResources().getColor(R.color.main_family_floor_gray_bg));
			}
			// Children are cleared because a recycled row still holds the previous floor's content
			// views.
			content_ll.removeAllViews();
			// pic_list and iv_list are filled together, so index i in both refers to the same
			// picture; the loop after the switch depends on this pairing.
			final ArrayList<Pic> pic_list = new ArrayList<Pic>();
			ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
			for(int i=0 ; i < item.getDetail().length ; i++){
				final int pos = i;
				switch (item.getDetail()[i].getType()) {
				case 1://图片
					final ImageView imageview_pic = new ImageView(context);
					imageview_pic.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					ImageLoader.getInstance().displayImage(item.getDetail()[i].getContent(),imageview_pic, options);
					content_ll.addView(imageview_pic);
					Pic pic = new Pic();
					// The viewer gets the URL with "_520x" removed, e.g. "a_520x.jpg" becomes
					// "a.jpg", while the row itself loads the URL unchanged.
					pic.setPhoto_url(item.getDetail()[i].getContent().replace("_520x", ""));
					pic_list.add(pic);
					iv_list.add(imageview_pic);
					break;
				case 2://文字
					final TextView textview_text = new TextView(context);
					textview_text.setTextSize(0, context.getResources().getDimension(R.dimen.text_size_sixteen));
					textview_text.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					DebugUtils.error("item.getDetail()[i].getContent()", item.getDetail()[i].getContent());
					String content=item.getDetail()[i].getContent();
					// FaceUtils output goes through Html.fromHtml, and each <img> source is
					// resolved by getter below.
					textview_text.setText(Html.fromHtml(FaceUtils.getCharSequence(content), getter, null));
					textview_text.setTextColor(context.getResources().getColor(R.color.main_list_content_bg));
					content_ll.addView(textview_text);
					break;
				case 3://音乐
					final RelativeLayout rl_music = new RelativeLayout(context);
					// -1 is MATCH_PARENT for the width; the height is a fixed 70 pixels.
					rl_music.setLayoutParams(new RelativeLayout.LayoutParams(-1,70));
					RelativeLayout.LayoutParams lp_music = new RelativeLayout.LayoutParams(-2, -2);
					lp_music.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					lp_music.setMargins(0, 0, 80, 0);
					TextView music_name_tv = new TextView(context);
					music_name_tv.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
					music_name_tv.setText(item.getDetail()[pos].getSong_name()+"-"+item.getDetail()[pos].getArtist_name());
					music_name_tv.setPadding(55, 10, 0, 0);
					music_name_tv.setMaxEms(10);
					music_name_tv.setTextColor(context.getResources().getColor(R.color.main_black));
					music_name_tv.setBackgroundResource(R.drawable.main_xiami_bg);
					music_name_tv.setTextSize(12);
					rl_music.addView(music_name_tv,lp_music);
					content_ll.addView(rl_music);
					// The installed-package list is scanned again for every music or video entry
					// bound.
					setflashinfo();
					rl_music.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// flashInfo is checked at tap time, so a later scan that found the
							// plugin also changes the behaviour of views bound earlier.
							if(flashInfo==null){
								showDialog();												
							}else{
								if(activity.ishide){
									activity.ishide = false;
								}else{
									Intent misic_intent = new Intent(context,FamilyMusicActivity.class);
									misic_intent.putExtra("webview_url", item.getDetail()[pos].getUrl());
									misic_intent.putExtra("pic_url", item.getDetail()[pos].getContent());
									context.startActivity(misic_intent);
								}
							}
						}
					});
					break;
				case 4://视频
					RelativeLayout rl = new RelativeLayout(context);
					rl.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
					rl.setGravity(Gravity.CENTER);
					final ImageView imageview_video = new ImageView(context);
					imageview_video.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					ImageLoader.getInstance().displayImage(item.getDetail()[i].getContent(),imageview_video, options);
					imageview_video.setMinimumWidth(240);
					imageview_video.setMinimumHeight(180);
					rl.addView(imageview_video);
					ImageView igview = new ImageView(context);
					igview.setImageResource(R.drawable.main_family_video_big_up);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(-2, -2);
					lp1.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					rl.addView(igview, lp1);
					setflashinfo();
					imageview_video.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(flashInfo==null){
								showDialog();													
							}else{
								if(activity.ishide){
									activity.ishide = false;
								}else{
									String url = item.getDetail()[pos].getUrl();
									Intent intent = new Intent();        
							        // Hands the video URL to any app that handles ACTION_VIEW for
							        // it.
							        intent.setAction("android.intent.action.VIEW");    
							        Uri content_url = Uri.parse(url);
							        intent.setData(content_url);
									context.startActivity(intent);
								}
						     }
						}
					});
					content_ll.addView(rl);
					break;

				default:
					break;
				}
			}
			// Listeners are attached after the loop so that each picture passes its own index into
			// the full pic_list, which is the viewer's starting position.
			for(int i=0 ; i < iv_list.size() ; i++){
				final int pic_position = i;
				iv_list.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(activity.ishide){
							activity.ishide = false;
						}else{
							 Intent mIntent = new Intent(context,SinglePhotoActivityNew.class);
							 mIntent.putParcelableArrayListExtra("photos", pic_list);
							 mIntent.putExtra("data", true);
							 mIntent.putExtra("position", pic_position);
							 context.startActivity(mIntent);
						}
					}
				});
			}
	}
		return convertView;
	}
	/**
	 * Destroys every WebView collected so far; the list itself is not emptied, so a second call
	 * touches the same views again.
	 */
	public void clearFlash(){
		if(arrlist.size()>0){
			for (int i = 0; i < arrlist.size(); i++) {
				arrlist.get(i).destroy();
				arrlist.get(i).destroyDrawingCache();
			}
		}
	}
	/**
	 * Linear scan of the snapshot; it assigns on a match and leaves flashInfo unchanged otherwise.
	 */
	private void setflashinfo(){
		for(int i = 0 ; i < appPackage.size(); i++){
			PackageInfo packageInfo = appPackage.get(i);
			if(packageInfo.packageName.equals("com.adobe.flashplayer")){
				flashInfo = packageInfo;
			}
		}
	}
	/**
	 * Expects each img source to be a decimal resource id. If the source is not a number or the
	 * resource does not exist, it falls back to face001. Either drawable is bounded to its
	 * intrinsic size so the text layout can place it.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter(){
        @Override
        public Drawable getDrawable(String source) {
            int id;
            Drawable d;
            try {
                id = Integer.parseInt(source);
                d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), 
                		d.getIntrinsicHeight());
                return d;
            } catch (NumberFormatException e) {     
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {           
                e.printStackTrace();
            }
            
            d = context.getResources().getDrawable(R.drawable.face001);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        };
	 };
	 /**
	  * Confirm opens the market details URI for the flash player package; cancel only dismisses
	  * the dialog.
	  */
	 private void showDialog() {
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("检测你的设备中没有安装flash插件，是否立即下载安装?")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog,
								int whichButton) {
		                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setData(Uri.parse("market://details?id=com.adobe.flashplayer"));
                            context.startActivity(installIntent);									
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog,
								int whichButton) {
	
						}
					}).show();
		}
	
}
