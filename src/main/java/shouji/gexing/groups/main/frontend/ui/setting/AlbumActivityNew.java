/*
 * Shows one album's photos in a grid and, on tap, in a full-screen swipeable pager inside a popup
 * window, with upload, delete and save-to-storage actions. onCreate reads the album identity from
 * the intent, either from a JSON "data" string or from plain extras, binds both adapters to the
 * shared photos list and calls loadNewData to fill it from the server. Each change to photos
 * (loading, uploadImage followed by send, or alertDelete followed by deletePhoto and notifyDelete)
 * ends with notifyDataSetChanged so the grid and the pager show the same list. On back, onKeyDown
 * compares the list size with photo_count to tell the calling screen whether the album changed.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.framework.utils.UploadUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumActivityNew extends BaseUploadActivity implements View.OnClickListener,
		PhotoViewAttacher.OnPhotoTapListener {
	/**
	 * Title bar and bottom strip of the single-photo overlay; both are looked up inside
	 * mSinglePhoto, not in the activity layout.
	 */
	private RelativeLayout title;
	private LinearLayout bottom;

	private ImageLoader imageLoader;
	/**
	 * Keyed by full-size image URL, holds pager PhotoViews whose load is still pending; the load
	 * callbacks remove entries on completion, failure or cancel, so the popup's dismiss listener
	 * cancels only the loads that are still running.
	 */
	private LinkedHashMap<String, PhotoView> photoViews;
	/**
	 * Used for grid thumbnails and pager pages: memory and disc cache, exact scaling, RGB_565 to
	 * halve bitmap memory, 300 ms fade-in, and the user's verify token handed to the downloader.
	 */
	private DisplayImageOptions options;
	/**
	 * Used only by savePhoto: no scaling and ARGB_8888, so the saved bitmap keeps its full size
	 * and colour depth.
	 */
	private DisplayImageOptions saveOptions;
	/**
	 * Progress dialog from getAlertDialog, shown during an upload or a delete; each network
	 * callback of those flows cancels it when it is set.
	 */
	private AlertDialog ad;

	/** 这是整个页面的进度，进入页面即跳出loading */
	private LinearLayout progress;
	/**
	 * 这是页脚中的进度(more bar)，加载更多时显示出来
	 */
	private LinearLayout more;

	/** 照片显示的gridview */
	private GridView photoList;
	/**
	 * The single backing list for both adapters: loadNewData replaces it, loadMore, loadMoreSingle
	 * and send append to it, and notifyDelete removes from it.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	/**
	 * Next page number for the paged requests; -1 marks that no further page should be requested
	 * and is set after a full load or a short page.
	 */
	private int page = 1;
	/**
	 * uid is the signed-in user and id the album owner; when they are equal, upload and delete
	 * controls are shown.
	 */
	private String uid;
	private String id;
	/** 对应于每个相册 */
	private String album_id;
	/** 相册名、在点击某个相册之后从相册列表传递过来 */
	private String album_name;
	/** 相册的索引，从相册列表传递过来，返回时随结果一并传回 */
	private int album_index = -1;

	/** 照片返回的时候用，根据此标志来判断有没有变动 */
	private int photo_count;

	/** 用于在点击图片之后显示。这是一个view pager */
	private HackyViewPager mPager;
	/** 上传照片的按钮 */
	private ImageButton upload;
	/** 整页的返回按钮 */
	private ImageButton album_back;
	/** 单页的返回按钮 */
	private ImageButton photo_back;
	/** 单页的删除按钮 */
	private ImageButton delete;

	/** 单页中显示当前照片序号 */
	private TextView title_text;
	/**
	 * Grid screen title, set to album_name when one was passed in.
	 */
	private TextView tv_title;

	/** 每页加载的照片数 */
	private final int size = 24;

	/**
	 * Both adapters read the photos field on every call, so they follow it even after loadNewData
	 * swaps in a new list.
	 */
	private ImageAdapter mAdapter = new ImageAdapter();
	private SingleImageAdapter mSingleAdapter = new SingleImageAdapter();
	
	/**
	 * Holds the pager popup; showPopWindow nulls it only on its own toggle-dismiss, so other code
	 * checks isShowing rather than relying on null alone.
	 */
	private PopupWindow mPopupWindow;
	
	/**
	 * Overlay inflated once in onCreate and reused as the content of each new popup.
	 */
	public RelativeLayout mSinglePhoto;
	
	private boolean isTitleHide = true;
	private boolean isBottomHide = true;
	/**
	 * Last page index reported by the pager; used to toast when the user settles on the final
	 * photo.
	 */
	private int curSelectedPosition = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_album);

		options_title = "上传图片";
		uid = getUID();
		// Stays empty if no user is signed in or the lookup throws, in which case images are
		// requested without a token.
		String verify = "";
		try {
			GeXingSSO_UserObject mCurUser = GeXingSSOManager.getInstance().getCurrentUserObj();
			if (mCurUser.getUserVerify() == null) {
				verify = "";
			} else {
				verify = mCurUser.getUserVerify();
			}
		} catch (Exception e) {
		}

		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.extraForDownloader(verify).build();
		saveOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.extraForDownloader(verify).build();
		imageLoader = ImageLoader.getInstance();
		
		// Picks the intent format: true means all album fields arrive packed in one JSON string
		// under "data".
		boolean isfn = getIntent().getBooleanExtra("isfn", false);

		if (isfn) {
			try {
				JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
				id = data.getString("id");
				album_id = data.getString("album_id");
				album_name = data.getString("album_name");
				album_index = data.getInt("album_index");
			} catch (JSONException e1) {
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
			}
		} else {
			id = this.getIntent().getStringExtra("id");
			album_id = this.getIntent().getStringExtra("album_id");
			album_name = this.getIntent().getStringExtra("album_name");
			// -1 when the caller passed no index; it is returned unchanged in the result.
			album_index = this.getIntent().getIntExtra("album_index", -1);
		}

		progress = (LinearLayout) this.findViewById(R.id.main_album_ll_progress);
		more = (LinearLayout) this.findViewById(R.id.main_album_ll_more);

		photoList = (GridView) this.findViewById(R.id.main_album_gv_photos);
		
		mSinglePhoto = (RelativeLayout) LayoutInflater.from(AlbumActivityNew.this).inflate(R.layout.main_album_single_photo, null);
		mPager = (HackyViewPager)mSinglePhoto.findViewById(R.id.main_album_single_photo);
		title = (RelativeLayout)mSinglePhoto.findViewById(R.id.main_album_single_photo_rl_title);
		bottom = (LinearLayout)mSinglePhoto.findViewById(R.id.main_album_single_photo_ll_bottom);
		bottom.setOnClickListener(this);
		title_text = (TextView)mSinglePhoto.findViewById(R.id.main_album_single_photo_tv_count);
		// The overlay's own spinner is hidden for good; each pager page shows its own spinner
		// instead.
		mSinglePhoto.findViewById(R.id.main_album_single_photo_pb_loading).setVisibility(View.GONE);
		
		upload = (ImageButton) this.findViewById(R.id.main_album_ib_upload);
		// Only the owner of the album gets the upload button and, below, the delete button; for
		// others they keep their layout visibility.
		if (uid.equals(id)) {
			upload.setOnClickListener(this);
			upload.setVisibility(View.VISIBLE);
		}
		delete = (ImageButton)mSinglePhoto.findViewById(R.id.main_album_single_photo_ib_delete);
		if (uid.equals(id)) {
			delete.setOnClickListener(this);
			delete.setVisibility(View.VISIBLE);
		}
		album_back = (ImageButton) this.findViewById(R.id.main_album_ib_back);
		album_back.setOnClickListener(this);
		photo_back = (ImageButton)mSinglePhoto.findViewById(R.id.main_album_single_photo_bt_back);
		photo_back.setOnClickListener(this);
		mSinglePhoto.findViewById(R.id.main_album_single_photo_ib_save).setOnClickListener(this);

		tv_title = (TextView) this.findViewById(R.id.main_album_tv_title);
		if (StringUtils.isNotBlank(album_name)) {
			tv_title.setText(album_name);
		}

		photoViews = new LinkedHashMap<String, PhotoView>();

		photoList.setAdapter(mAdapter);
		mPager.setAdapter(mSingleAdapter);

		// Called after both adapters are attached so the notifyDataSetChanged calls in its
		// callback reach them.
		loadNewData();		
		
		// Opens the overlay on the tapped photo; the counter is 1-based, e.g. position 0 in a list
		// of 10 shows "1/10".
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPopWindow(mSinglePhoto, findViewById(android.R.id.content), new int[]{0, 0});				
				mPager.setCurrentItem(position);				
				title_text.setText((position + 1) + "/" + photos.size());
			}
		});
		// Returning true consumes the long press so the tap handler does not also open the pager.
		photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				showOptionsList(position);
				return true;
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				title_text.setText((position + 1) + "/" + photos.size());
				curSelectedPosition = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager's dragging state and 0 its idle state.
				switch(state)
				{
				case 1:
					if(!isTitleHide)
					{
					}
					if(!isBottomHide)
					{
					}
					break;
				case 0:
					// When the pager comes to rest on the last photo a toast is shown; e.g. with
					// 10 photos, position 9 meets 9 >= 10 - 1.
					if(curSelectedPosition >= photos.size() - 1){
						DebugUtils.debug("has reach the end");
						Toast.makeText(AlbumActivityNew.this, "已经是最后一张", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		});
	}
	
	/**
	 * Only the album owner gets a menu; item 0 asks to delete, item 1 matches no case, so the
	 * dialog just closes.
	 */
	private void showOptionsList(final int position)
	{
		if(uid.equals(id))
		{
			new AlertDialog.Builder(this).setItems(new String[]{"删除照片", "取消"}, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which)
					{
						case 0:
							alertDelete(position);
							break;
					}
				}
			}).show();
		}
	}

	/**
	 * Fetches the whole album in a single request by album id and replaces photos with the result;
	 * page becomes -1 so no paged request follows, and photo_count records the loaded size as the
	 * baseline onKeyDown compares against.
	 */
	private void loadNewData() {
		// The lock covers only building and sending the request; the response callbacks run later,
		// outside it.
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				final String url = "http://app.example/t/";
				RequestParams params = new RequestParams();
				params.put("abaca_module", "album");
				params.put("abaca_action", "api_albumpic");
				params.put("uid", uid);
				params.put("albumId", album_id);
				
				DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString(url, params));
				
				MainRestClient.getInstance().get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject json = new JSONObject(content);
							if (json.getString("code").equals("E0000000")) {
								Gson gson = new Gson();
								// Gson builds a new list, so any photos appended before this
								// response arrives are replaced.
								photos = gson.fromJson(json.getJSONObject("data").getJSONArray("photo").toString(),
										new TypeToken<ArrayList<Photo>>() {
										}.getType());
								progress.setVisibility(View.GONE);
								photoList.setVisibility(View.VISIBLE);
								mAdapter.notifyDataSetChanged();
								// The pager is refreshed only while its popup is on screen;
								// otherwise it is rebuilt when next shown.
								if(mPopupWindow != null && mPopupWindow.isShowing()){
									mSingleAdapter.notifyDataSetChanged();
								}
								page = -1;
								photo_count = photos.size();
							} else {
								Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progress.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						progress.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);
				progress.setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Requests one page of size photos at pageid page and appends them, showing the footer bar
	 * meanwhile; a full page advances page, a short one ends paging, e.g. 24 returned gives page
	 * 2, 10 returned gives -1.
	 */
	private void loadMore() {
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				final String url = "http://app.example/t/index.php";
				RequestParams params = new RequestParams();
				params.put("abaca_module", "album");
				params.put("abaca_action", "api_album_detail");
				params.put("uid", uid);
				params.put("id", id);
				params.put("size", Integer.toString(size));
				params.put("pageid", Integer.toString(page));
				
				DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString(url, params));
				
				more.setVisibility(View.VISIBLE);
				MainRestClient.getInstance().get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						DebugUtils.debug(content);
						try {
							JSONArray data = new JSONObject(content).getJSONArray("data");
							if (data != null && data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject picData = data.getJSONObject(i);
									Photo pic = new Photo();
									Gson gson = new Gson();
									pic = gson.fromJson(picData.toString(), new TypeToken<Photo>() {
									}.getType());
									photos.add(pic);
								}

								if (data.length() < size) {
									progress.setVisibility(View.GONE);
									photoList.setVisibility(View.VISIBLE);
									mAdapter.notifyDataSetChanged();
									page = -1;
									more.setVisibility(View.GONE);
								} else {
									progress.setVisibility(View.GONE);
									photoList.setVisibility(View.VISIBLE);
									mAdapter.notifyDataSetChanged();
									page++;
									more.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							more.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						more.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);

				more.setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same paged request as loadMore, but for use while the pager is open: it refreshes both
	 * adapters and shows no progress bars.
	 */
	private void loadMoreSingle()
	{
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				final String url = "http://app.example/t/index.php";
				RequestParams params = new RequestParams();
				params.put("abaca_module", "album");
				params.put("abaca_action", "api_album_detail");
				params.put("uid", uid);
				params.put("id", id);
				params.put("size", Integer.toString(size));
				params.put("pageid", Integer.toString(page));
				
				DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString(url, params));
				
				MainRestClient.getInstance().get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						DebugUtils.debug(content);
						try {
							JSONArray data = new JSONObject(content).getJSONArray("data");
							if (data != null && data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject picData = data.getJSONObject(i);
									Photo pic = new Photo();
									Gson gson = new Gson();
									pic = gson.fromJson(picData.toString(), new TypeToken<Photo>() {
									}.getType());
									photos.add(pic);
								}

								if (data.length() < size) {
									mSingleAdapter.notifyDataSetChanged();									
									mAdapter.notifyDataSetChanged();
									page = -1;
								} else {
									mSingleAdapter.notifyDataSetChanged();									
									mAdapter.notifyDataSetChanged();
									page++;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Acts as a toggle: if the popup is showing it is dismissed and dropped, otherwise a new popup
	 * is built around contentView and shown anchored to view with the offsets in location.
	 */
	public void showPopWindow(View contentView, View view, int[] location) 
	{
		if(mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		else
		{
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			DebugUtils.syso(frame.top + "............");
			DebugUtils.syso(frame.bottom + "............");
			// Height of the visible window area, excluding the status bar; e.g. top 50 and bottom
			// 1920 give 1870 pixels.
			int viewHeight = frame.bottom - frame.top;
			
			mPopupWindow = new PopupWindow(contentView, view.getWidth(), viewHeight);
			// Focusable and outside-touchable with a background drawable set, so outside touches
			// and the back key can dismiss the popup.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Leaving the pager cancels loads still listed in photoViews so they stop downloading
			// into hidden views.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {				
				@Override
				public void onDismiss() {
					if(photoViews != null && !photoViews.isEmpty())
					{
						for (Iterator<PhotoView> it = photoViews.values().iterator();it.hasNext();) {
							PhotoView view = it.next();
							imageLoader.cancelDisplayTask(view);
						}
					}
				}
			});
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, location[0], location[1]);
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_album_ib_back:
			// Sends a back key down through the activity so onKeyDown sets the same result as the
			// hardware back key.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.main_album_ib_upload:
			// The base class lets the user pick a picture and calls back with the chosen file,
			// which is then uploaded.
			modifyPicture(new IUploadCall() {
				@Override
				public void gpuback(File file) {
					uploadImage(file);
				}
			});
			break;
		case R.id.main_album_single_photo_bt_back:
			// This button lives in the overlay, which is only reachable through the popup, so
			// mPopupWindow is set by this time.
			if(mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			break;
		case R.id.main_album_single_photo_ib_delete:
			alertDelete(mPager.getCurrentItem());
			break;
		// Tapping the bottom strip or the save button both save the current pager photo.
		case R.id.main_album_single_photo_ll_bottom:
		case R.id.main_album_single_photo_ib_save:			
			savePhoto();
			break;
		}
	}

	/**
	 * Sends a delete for the photo at position in this album; on the success code the list is
	 * updated through notifyDelete, and on every outcome, including a network failure, the
	 * progress dialog in ad is cancelled and a toast is shown.
	 */
	private void deletePhoto(final int position) {
		String photo_id = photos.get(position).getPhoto_id();
		
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_delphoto");
		params.put("abaca_module", "album");
		params.put("zhuanji_id", album_id);
		params.put("photo_id", photo_id);
		
		// The params are built first, but the request is sent only when uid, the photo id and the
		// album id are all present.
		if (StringUtils.isNotBlank(uid, photo_id, album_id)) {
			DebugUtils.debug("http://app.example/t/index.php"
					+ "?abaca_action=api_delphoto&abaca_module=album&uid=" + uid + "&photo_id=" + photo_id);
			MainRestClient.getInstance().get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					DebugUtils.debug(content);
					try {
						JSONObject json = new JSONObject(content);
						if (json.getString("code").equals("E0000000")) {
							notifyDelete(position);
							if(ad != null)
							{
								ad.cancel();
							}
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							String msg = json.getString("msg");
							if(ad != null)
							{
								ad.cancel();
							}
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if(ad != null)
						{
							ad.cancel();
						}
						Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);	
					if(ad != null)
					{
						ad.cancel();
					}
					error.printStackTrace();
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			DebugUtils.isNull("uid", uid);
			DebugUtils.isNull("id", id);
			if(ad != null)
			{
				ad.cancel();
			}
			Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks for confirmation; on yes the progress dialog is stored in ad before deletePhoto runs so
	 * its callbacks can close it.
	 */
	private void alertDelete(final int position)
	{
		new AlertDialog.Builder(this).setTitle("确认删除").setMessage("确认要删除照片吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized(this)
						{
							AlbumActivityNew.this.ad = getAlertDialog();
							deletePhoto(position);
						}
					}
				}).setNegativeButton("否", null).show();				
	}

	/**
	 * Removes the photo and keeps the pager on the same index, which now holds the next photo;
	 * e.g. deleting position 2 of 5 leaves 4 photos and shows "3/4".
	 */
	private void notifyDelete(int position) {
		try {
			photos.remove(position);
			title_text.setText((position + 1) + "/" + photos.size());
			DebugUtils.debug("delete position:" + position + "/" + photos.size());
			mAdapter.notifyDataSetChanged();
			mSingleAdapter.notifyDataSetChanged();
			if (mPopupWindow != null && mPopupWindow.isShowing())
				mPager.setCurrentItem(position);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the progress dialog, records starttime for timing analytics and posts the file with
	 * the verify token; the upload response is passed to send, which adds the photo to the album
	 * and closes the dialog.
	 */
	private void uploadImage(File file) {
		if (file != null && file.exists()) {
			ad = getAlertDialog();
			starttime = System.currentTimeMillis();
			MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");

			RequestParams params = new RequestParams();
			params.put("action", "upload");
			params.put("type", "album");
			params.put("verify", getVerify());
			try {
				params.put("Filedata", file);
				// the query string would contain the verify token, so only the address is logged
				DebugUtils.debug("http://upload.app.example/upload.php");
				MainRestClient.getInstance().post("http://upload.app.example/upload.php", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								// Only the failure path closes the dialog here; on success it
								// stays open until send finishes.
								super.onFailure(error, content);
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
								error.printStackTrace();
								if (ad != null && ad.isShowing()) {
									ad.dismiss();
								}
								Toast.makeText(AlbumActivityNew.this, "上传照片失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onSuccess(String content) {
								DebugUtils.debug("success");
								DebugUtils.debug("content:" + content);
								DebugUtils.isNull("content", content);
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_"
										+ TimeUtils.getTag(System.currentTimeMillis() - starttime));
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");
								// The raw upload response is forwarded unchanged as the picture
								// data for the album save request.
								send(content);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			toast("请选择上传文件");
		}
	}

	/**
	 * Registers uploaded image data with the album, then parses the returned pic array, appends it
	 * to photos and scrolls the grid to the end; the dialog is closed in onFinish whatever the
	 * outcome.
	 */
	private void send(String images) {

		if (images != null && images.length() > 0) {
			RequestParams params = new RequestParams();
			params.put("abaca_module", "album");
			params.put("abaca_action", "api_savephoto");
			params.put("uid", uid);
			params.put("id", album_id);
			params.put("pic_data", images);

			final String url = "http://app.example/t/";
			DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString("http://app.example/t/", params));
			MainRestClient.getInstance().get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DebugUtils.debug(error.getMessage() + "##" + content);
					error.printStackTrace();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (ad != null && ad.isShowing()) {
						ad.cancel();
					}
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					DebugUtils.debug("成功：" + content);
					try {
						JSONObject json = new JSONObject(content);
						String result = json.getString("code");
						// The result is null-checked before comparing, and any other code shows
						// the server's msg.
						if (result != null && result.equals("E0000000")) {
							String picDate = json.getJSONObject("data").getJSONObject("photo").getJSONArray("pic")
									.toString();
							Gson gson = new Gson();
							DebugUtils.debug("picData:\n" + picDate);
							ArrayList<Photo> pics = gson.fromJson(picDate, new TypeToken<ArrayList<Photo>>() {

							}.getType());
							photos.addAll(pics);
							ad.cancel();
							mAdapter.notifyDataSetChanged();
							mSingleAdapter.notifyDataSetChanged();
							photoList.setSelection(photos.size());
						} else {
							Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
		} else {

			// An empty upload response saves nothing, so the dialog is closed and an upload
			// failure is reported.
			if (ad != null && ad.isShowing()) {
				ad.cancel();
			}
			toast("上传失败");
		}
	}

	/**
	 * Set when an upload starts; on success the elapsed milliseconds are bucketed by
	 * TimeUtils.getTag into the analytics event name.
	 */
	long starttime = 0;


	/**
	 * Registered on each pager PhotoView; taps need no action.
	 */
	@Override
	public void onPhotoTap(View view, float x, float y) {
	}

	/**
	 * Swaps the thumbnail size suffix for a medium one, e.g. "a_100x100_1.jpg" becomes
	 * "a_522x.jpg"; a null input throws inside the try and yields "".
	 */
	private String getMiddlePicUrl(String smallUrl) {
		String s = "";
		try {
			s = smallUrl.replace("_100x100_1", "_522x");
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Removes the thumbnail suffix to get the full-size URL, e.g. "a_100x100_1.jpg" becomes
	 * "a.jpg"; a URL without the suffix comes back unchanged, and null gives "".
	 */
	private String getOriginalPicUrl(String smallUrl) {
		String s = "";
		try {
			s = smallUrl.replace("_100x100_1", "");
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Loads the full-size image of the current pager page with saveOptions and writes it to
	 * external storage under a hashed name, reporting the result in a toast; a failed or cancelled
	 * load is silent.
	 */
	private void savePhoto() {
		String url = getOriginalPicUrl(photos.get(mPager.getCurrentItem()).getPhoto_url());
		imageLoader.loadImage(url, saveOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					String filename = getPhotoFileName(imageUri);
					boolean isSave = UploadUtils.storeInSD(loadedImage, filename);
					if (isSave) {
						String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						toast("图片已保存到SD卡的“gexing”文件夹下");
					} else {
						toast("图片保存失败");
					}
				} else {
					toast("图片保存失败");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Names the file after the MD5 of the full-size URL, so saving the same photo twice gives the
	 * same name; passing a URL that is already full size leaves it unchanged.
	 */
	private String getPhotoFileName(String url) {
		return Md5Utils.MD5(getOriginalPicUrl(url)) + ".jpg";
	}

	/**
	 * Grid adapter over photos; item clicks use the position directly, so getItem and getItemId
	 * are not relied on.
	 */
	class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (page != -1) {
				if (position == photos.size() - 1) {
				}
			}

			// Recycles convertView, which is why padding and visibility are reset on every call
			// below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.main_item_photo, parent, false);
			}

			final ImageView iv = (ImageView) convertView.findViewById(R.id.main_item_photo_image);
			// The first three cells get a top margin as padding; all other cells are set back to
			// zero because a recycled view may still carry it.
			if (position >= 0 && position < 3) {
				convertView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.marginTop), 0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.main_item_photo_loading);

			// Loads the thumbnail URL, hiding the image behind the cell's spinner until the bitmap
			// arrives.
			imageLoader.displayImage(photos.get(position).getPhoto_url(), iv, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					iv.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					// On failure the spinner goes away but the image stays hidden, leaving an
					// empty cell.
					pb.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					iv.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
			return convertView;
		}
	}
	
	/**
	 * On back, returns RESULT_OK with album_index and the new count only if the size differs from
	 * photo_count; e.g. 10 loaded plus 1 uploaded gives 11, but one delete and one upload leave 10
	 * and return RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (photo_count != photos.size()) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("album_index", album_index);
				resultIntent.putExtra("photo_count", photos.size());
				this.setResult(RESULT_OK, resultIntent);
			} else {
				this.setResult(RESULT_CANCELED);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Pager adapter over photos that builds a PhotoView page per photo, loading the full-size
	 * image.
	 */
	class SingleImageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			DebugUtils.debug("destory item at " + position);
			// Finds the page's image through the position tag set in instantiateItem and stops its
			// load before the view is removed.
			imageLoader.cancelDisplayTask((ImageView) container.findViewWithTag(position));
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		/**
		 * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so after a
		 * delete or append the pages match their new indices.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
				
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DebugUtils.debug("init item at " + position);
			View imageLayout = getLayoutInflater().inflate(
					R.layout.main_album_single_photo_item_pager_image,
					container, false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			// The tag lets destroyItem find this view by position later.
			imageView.setTag(position);
			imageView.setOnPhotoTapListener(AlbumActivityNew.this);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			String imageUrl = getOriginalPicUrl(photos.get(position)
					.getPhoto_url());
			// Tracked until its load ends so dismissing the popup can cancel it.
			photoViews.put(imageUrl, imageView);
			try {
				imageLoader.displayImage(imageUrl, imageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
								view.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Maps the loader's failure type to a short toast; a type not
								// listed leaves message null.
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "存储错误";
									break;
								case OUT_OF_MEMORY:
									message = "内存不足";
									break;
								case NETWORK_DENIED:
									message = "下载失败";
									break;
								case DECODING_ERROR:
									message = "地址错误";
									break;
								case UNKNOWN:
									message = "未知错误";
									break;
								}
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();

								spinner.setVisibility(View.GONE);
								photoViews.remove(imageUri);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								photoViews.remove(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								spinner.setVisibility(View.GONE);
								photoViews.remove(imageUri);
								DebugUtils.debug("cancel task:" + imageUri);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Insertion order in the container does not matter because the pager positions pages
			// itself.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own layout view, as returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is kept, so after recreation the pager starts from the adapter's current
		 * data.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
}
