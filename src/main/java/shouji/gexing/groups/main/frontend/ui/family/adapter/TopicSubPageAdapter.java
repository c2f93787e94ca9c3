/*
 * Builds the rows of a list screen for one floor of a topic: row 0 shows the floor post itself and
 * every later row shows one reply to it. setData supplies the floor and its replies, and getCount
 * and getView read them on each pass. The post is built in setfloor from typed content blocks:
 * images, HTML text with inline face drawables, embedded music players and video thumbnails. It
 * uses the owning activity to set the screen title, to prefill the reply box and to start a login.
 * The player WebViews it creates are kept in arrlist and are destroyed each time the header is
 * rebuilt.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.FaceUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.mate.frontend.ui.SetPointActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyMusicActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicSubPageActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FloorBean;
import shouji.gexing.groups.main.frontend.ui.family.model.SubPageReplayBean;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

/**
 * Rows are not backed by stored item objects, so getItem gives null and getItemId is just the
 * position.
 */
public class TopicSubPageAdapter extends BaseAdapter{
	private Context context;
	private FloorBean item;
	private ArrayList<SubPageReplayBean> list;
	private TopicSubPageActivity subActivity;
	/**
	 * Set by setflashinfo once the plugin package is found among the installed packages, and never
	 * reset to null afterwards; the music and video click handlers check it.
	 */
	private PackageInfo flashInfo = null;
	/**
	 * Holds every player WebView created for the current header so that clearFlash can destroy
	 * them before the header is built again.
	 */
	ArrayList<WebView> arrlist = new ArrayList<WebView>();
	
	
	public TopicSubPageAdapter(Context context, TopicSubPageActivity subActivity) {
		super();
		this.context = context;
		this.subActivity = subActivity;
		// The installed-package list is read once, here, so a plugin installed while this adapter
		// lives is not seen by setflashinfo.
		this.appPackage = this.context.getPackageManager().getInstalledPackages(0);
	}

	@Override
	public int getCount() {
		// One header row plus one row per reply: with a floor and no replies this gives 1, and
		// with a floor and 3 replies it gives 4.
		return list == null && item == null ? 0 : (item != null && list == null ? 1 : (list.size()+1));
	}

	public void setData(FloorBean item, ArrayList<SubPageReplayBean> list) {
		this.item = item;
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header is inflated fresh every time and never reused, so each call rebuilds all of
		// its content blocks and player views.
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_topic_item, null);
			setfloor(convertView);
		} else {
			// A recycled view may be the header layout, which lacks the reply name view, so this
			// check forces a fresh reply layout in that case.
			if (convertView == null || convertView.findViewById(R.id.main_activity_family_topic_subpage_item_tv_name) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_family_topic_subpage_item, null);
			}
			// Reply rows are shifted by one because row 0 is the header: position 3 reads list
			// index 2.
			final SubPageReplayBean sub_item = list.get(position - 1);
			final TextView name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_subpage_item_tv_name);
			final TextView time_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_subpage_item_tv_time);
			final TextView content_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_subpage_item_tv_content);
			RelativeLayout chat_rl = (RelativeLayout) convertView.findViewById(R.id.main_activity_family_topic_subpage_item_rl_chat);
			name_tv.setText(sub_item.getNickname());
			time_tv.setText(sub_item.getAdd_time());
			// Face codes are turned into HTML first; getter then resolves each image source in it
			// as a drawable resource id.
			content_tv.setText(Html.fromHtml(FaceUtils.getCharSequence(sub_item.getContent()), getter, null));
			chat_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replying needs both a current session user and a non-empty UID on the
					// activity; if either is missing, the login flow runs instead.
					if (GeXingSSOManager.getInstance().getCurrentUserObj() != null && subActivity.getUID() != null && !"".equals(subActivity.getUID())) {
						subActivity.mInputMethodManager.showSoftInput(subActivity.edittext, 0);
						subActivity.edittext.setText("回复" + sub_item.getNickname() + ":");
						// Moves the cursor to the end of the prefilled reply prefix so the user
						// types after the nickname.
						subActivity.edittext.setSelection(subActivity.edittext.getText().toString().length());
					}else {
						subActivity.doLogin();
					}
				}
			});
			
			
		}
		return convertView;
	}
	
	private void setfloor(View convertView){
		ImageView avatar_iv = (ImageView) convertView.findViewById(R.id.main_activity_family_topic_item_iv_avatar);
		TextView name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_name);
		TextView level_name_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_level_name);
		TextView level_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_level);
		TextView host_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_host);
		TextView time_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_time);
		TextView commentNum_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_chat);
		TextView address_tv = (TextView) convertView.findViewById(R.id.main_activity_family_topic_item_tv_address);
		LinearLayout content_ll = (LinearLayout) convertView.findViewById(R.id.main_activity_family_topic_item_ll_content);
		RelativeLayout address_rl = (RelativeLayout)convertView.findViewById(R.id.main_activity_family_topic_item_rl_address);
		// Without a user object the whole header is left as inflated, including its content
		// blocks.
		if (item.getUser() != null) {
			ImageLoader.getInstance().displayImage(item.getUser().getAvatar(), avatar_iv);
			avatar_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PersonalCardActivity.class);
					intent.putExtra("uid", item.getUser().getUid());
					context.startActivity(intent);
				}
			});
			name_tv.setText(item.getUser().getNickname());
			level_name_tv.setText(item.getUser().getMylevel());
			level_tv.setText(item.getUser().getMylevel_id() + "级");
			time_tv.setText(item.getAdd_time());
			commentNum_tv.setText(item.getComment_num());
			// A blank or whitespace-only address hides the location row and its click handler.
			if (item.getAddress().trim().equals("")) {
				address_rl.setVisibility(View.GONE);
			} else {
				address_rl.setVisibility(View.VISIBLE);
				address_tv.setText(item.getAddress());
				if(item.getAddress().length() >7){
					address_tv.setText(item.getAddress());
				}
				address_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SetPointActivity.class);
						// Coordinates are sent as integer micro-degrees: a latitude of 39.9
						// becomes 39900000, and any digits past six decimals are cut off.
						intent.putExtra("lat", (int)(item.getLatitude() * 1E6));
						intent.putExtra("lon", (int)(item.getLongitude() * 1E6));
						intent.putExtra("address", item.getAddress());
						context.startActivity(intent);
					}
				});
			}
			host_tv.setText(item.getFloor() + "楼");
			// The header also drives the screen title, so the title shows the floor number, such
			// as "3楼".
			subActivity.title_tv.setText(item.getFloor() + "楼");
			host_tv.setBackgroundColor(context.getResources().getColor(R.color.main_family_floor_gray_bg));
			final ArrayList<Pic> pic_list = new ArrayList<Pic>();
			// 存放每个iamgeview
			final ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
			// The block views and the old players are removed before the blocks are added again,
			// so a rebuilt header does not stack duplicates.
			content_ll.removeAllViews();
			clearFlash();
			// Each block's type picks its view: 1 an image, 2 HTML text, 3 a music player, 4 a
			// video thumbnail; other types are skipped.
			for (int i = 0; i < item.getDetail().length; i++) {
				final int pos = i;
				switch (item.getDetail()[i].getType()) {
				case 1:
					ImageView imageview = new ImageView(context);
					imageview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					item.getDetail()[i].getContent();
					ImageLoader.getInstance().displayImage(item.getDetail()[i].getContent(), imageview);
					content_ll.addView(imageview);
					Pic pic = new Pic();
					// The gallery gets the URL with "_520x" removed, so "a_520x.jpg" is opened as
					// "a.jpg", while the row shows the URL as given.
					pic.setPhoto_url(item.getDetail()[i].getContent().replace("_520x", ""));
					pic_list.add(pic);
					// Only image blocks fill pic_list and iv_list, both in the same order, so an
					// image's index in one list matches its index in the other.
					iv_list.add(imageview);
					break;
				case 2:
					TextView view = new TextView(context);
					view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					Log.e("item.getDetail()[i].getContent()", item.getDetail()[i].getContent());
					view.setText(Html.fromHtml(FaceUtils.getCharSequence(item.getDetail()[i].getContent()), getter, null));
					view.setTextSize(0, context.getResources().getDimension(R.dimen.text_size_sixteen));
					view.setTextColor(context.getResources().getColor(R.color.main_list_content_bg));
					content_ll.addView(view);
					break;
				case 3:
					final RelativeLayout rl_music = new RelativeLayout(context);
					// A bare int in layout params is in pixels, so the player strip is 70 pixels
					// tall whatever the screen density.
					rl_music.setLayoutParams(new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, 70));
					WebView webView = new WebView(context);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setAppCacheEnabled(false);
					webView.setWebViewClient(new WebViewClient());
					webView.getSettings().setPluginsEnabled(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setHorizontalScrollbarOverlay(false);
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					// Registered right away so clearFlash can destroy this player when the header
					// is next rebuilt.
					arrlist.add(webView);
					webView.loadUrl("http://shouji.gexing.com/music.php?id=" + item.getDetail()[i].getUrl());
					rl_music.addView(webView,lp);
					// This transparent image sits over the WebView and takes the tap, which opens
					// the full music screen instead of the embedded player.
					ImageView music_up = new ImageView(context);
					music_up.setBackgroundResource(R.drawable.main_music_trans_up);
					RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, 70);
					rl_music.addView(music_up, lp0);
					content_ll.addView(rl_music);
					// The plugin check runs when the block is built, so flashInfo is already set
					// or still null by the time a click arrives.
					setflashinfo();
					music_up.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(flashInfo == null){
								showDialog();
							}else{
								Intent misic_intent = new Intent(context,FamilyMusicActivity.class);
								// pos is copied out of the loop so each click reads its own block,
								// not the last one built.
								misic_intent.putExtra("webview_url", item.getDetail()[pos].getUrl());
								misic_intent.putExtra("pic_url", item.getDetail()[pos].getContent());
								context.startActivity(misic_intent);
							}
						}
					});
					break;
				case 4:
					RelativeLayout fl = new RelativeLayout(context);
					fl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					ImageView imageview_video = new ImageView(context);
					imageview_video.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// The minimum size keeps the play overlay visible while the thumbnail is still
					// loading or empty.
					imageview_video.setMinimumWidth(240);
					imageview_video.setMinimumHeight(180);
					ImageLoader.getInstance().displayImage(item.getDetail()[i].getContent(), imageview_video);
					fl.addView(imageview_video);
					ImageView igview=new ImageView(context);
					igview.setImageResource(R.drawable.main_family_video_big_up);
					RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					fl.addView(igview,lp1);
					setflashinfo();
					imageview_video.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(flashInfo == null){
								showDialog();
							}else {
								String url = item.getDetail()[pos].getUrl();
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// The block URL goes to any app that handles ACTION_VIEW; the app
								// is not told which one to use.
								Uri content_url = Uri.parse(url);
								intent.setData(content_url);
								context.startActivity(intent);
							}
						}
					});
					
					content_ll.addView(fl);
					break;
				default:
					break;
				}
			}
			// Listeners are set after the loop so that pic_list is complete and the gallery can
			// page through every image of the post.
			for (int i = 0; i < iv_list.size(); i++) {
				final int pic_position = i;
				iv_list.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(context, SinglePhotoActivityNew.class);
						mIntent.putParcelableArrayListExtra("photos", pic_list);
						mIntent.putExtra("data", true);
						mIntent.putExtra("position", pic_position);				
						context.startActivity(mIntent);

					}
				});
			}
		}
	}
	
    /**
     * Each tracked WebView is destroyed and the list is cleared, so a second call does nothing
     * until new players are added.
     */
    public void clearFlash(){
		if(arrlist.size() > 0){
			for (int i = 0; i < arrlist.size(); i++) {
				arrlist.get(i).destroy();
				arrlist.get(i).destroyDrawingCache();
			}
			arrlist.clear();
		}
	}

	/**
	 * Only sources that parse as integers are loaded, as drawable resource ids at their natural
	 * size; any other source gives null, so Html shows no image for it.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id;
			try {
				id = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	
	List<PackageInfo> appPackage;
	/**
	 * Scans the whole snapshot taken in the constructor; a miss leaves flashInfo as it was, so a
	 * package found once stays found.
	 */
	private void setflashinfo() {
		for (int i = 0; i < appPackage.size(); i++) {
			PackageInfo packageInfo = appPackage.get(i);
			if (packageInfo.packageName.equals("com.adobe.flashplayer")) {
				flashInfo = packageInfo;
			}
		}
	}
	
	/**
	 * Offers a store page for the plugin; the negative button only closes the dialog.
	 */
	private void showDialog(){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("检测你的设备中没有安装flash插件，是否立即下载安装?")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent installIntent = new Intent( Intent.ACTION_VIEW );
						installIntent.setData( Uri.parse( "market://details?id=com.adobe.flashplayer" ) );
						context.startActivity( installIntent );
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
