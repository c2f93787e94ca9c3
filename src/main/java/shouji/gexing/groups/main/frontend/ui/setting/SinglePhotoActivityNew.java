/*
 * Shows album photos passed in the launching intent in a full-screen pager, and lets the user
 * delete or save the current one. onCreate wires the views and builds two image option sets, one
 * for display and one for saving, then showPics reads the "photos" and "position" extras and fills
 * the adapter. SingleImageAdapter reads the shared photos list for its page count and image URLs.
 * A delete goes from alertDelete to deletePhoto, then a server post, then notifyDelete, which
 * shrinks that list. Leaving sets RESULT_OK only when the list size differs from photoCount, the
 * size recorded at load.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.UploadUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SinglePhotoActivityNew extends BaseActivity implements
		View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Display settings for pager pages: scaled to the view, RGB_565 and faded in over 300 ms.
	 */
	private DisplayImageOptions options;

	/**
	 * Save settings: no scaling and ARGB_8888, so the saved bitmap keeps the downloaded image's
	 * full size and color depth.
	 */
	private DisplayImageOptions saveOptions;

	protected ImageLoader imageLoader;
	private HackyViewPager mPager;

	private TextView title_text;
	private RelativeLayout title;
	private ImageButton photo_back;
	private LinearLayout bottom;
	/**
	 * Views in this map have their pending display tasks cancelled in onStop and onDestroy; the
	 * loader callbacks remove entries keyed by image URI.
	 */
	private LinkedHashMap<String, PhotoView> photoViews;
	private ProgressBar pb_loading;
	private ImageButton delete;
	private String uid;
	private String id;
	/**
	 * Progress dialog for a delete; every outcome of deletePhoto cancels it if it is non-null.
	 */
	private Dialog ad;
	/**
	 * Number of photos received from the intent; a different size on exit means at least one
	 * delete succeeded.
	 */
	private int photoCount;
	
	private final static String STATE_POSITION = "position";
	
	private int pic_type = 0;

	/** 照片集数组 */
	private ArrayList<Pic> photos = new ArrayList<Pic>();

	/** 大图网络请求Adapter */
	private SingleImageAdapter mSingleAdapter = new SingleImageAdapter();
	private boolean isTitleHide = true;// 标题头的显示框
	private boolean isBottomHide = true;// 底框显示框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.main_album_single_photo);
		photoViews = new LinkedHashMap<String, PhotoView>();
		mPager = (HackyViewPager) findViewById(R.id.main_album_single_photo);
		mPager.setAdapter(mSingleAdapter);
		title_text = (TextView) findViewById(R.id.main_album_single_photo_tv_count);
		title = (RelativeLayout) findViewById(R.id.main_album_single_photo_rl_title);
		bottom = (LinearLayout) findViewById(R.id.main_album_single_photo_ll_bottom);
		bottom.setOnClickListener(this);
		pb_loading = (ProgressBar) findViewById(R.id.main_album_single_photo_pb_loading);
		delete = (ImageButton) findViewById(R.id.main_album_single_photo_ib_delete);
		delete.setOnClickListener(this);
		photo_back = (ImageButton) findViewById(R.id.main_album_single_photo_bt_back);
		photo_back.setOnClickListener(this);
		findViewById(R.id.main_album_single_photo_ib_save).setOnClickListener(this);
		// Created and cancelled at once, so ad is non-null but hidden before any delete starts.
		ad = getDialog();
		ad.cancel();

		// Any exception while reading the current user's verify value is swallowed, and the empty
		// default is kept.
		String verify = "";
		try {
			verify = GeXingSSOManager.getInstance().getCurrentUserObj()
					.getUserVerify() != null ? GeXingSSOManager.getInstance()
					.getCurrentUserObj().getUserVerify() : "";
		} catch (Exception e) {
		}
		// Both option sets pass verify as the downloader extra, so every display and save request
		// carries the same value.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.extraForDownloader(verify).build();

		saveOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.extraForDownloader(verify).build();
		imageLoader = ImageLoader.getInstance();

		id = this.getIntent().getStringExtra("id");
		uid = getUID();

		// The delete button is made visible only when the album's user id from the intent matches
		// the logged-in uid.
		if (uid.equals(id)) { // only the owner of the album may delete
			delete.setVisibility(View.VISIBLE);
		}

		// Runs before getCurrentItem so that curSelectedPosition starts at the page requested by
		// the intent rather than 0.
		showPics();
		curSelectedPosition = mPager.getCurrentItem();


		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based: with 5 photos, position 2 shows "3/5".
				title_text.setText((position + 1) + "/" + photos.size());
				curSelectedPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					if (!isTitleHide) {

					}
					if (!isBottomHide) {

					}
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					// On settling, a toast appears if the selected index is the last one; with 5
					// photos that is index 4, since 4 >= 5 - 1.
					if (curSelectedPosition >= photos.size() - 1) {
						DebugUtils.debug("has reach the end");
						Toast.makeText(SinglePhotoActivityNew.this, "已经是最后一张", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
	}

	/**
	 * Updated by the page listener and read only when scrolling goes idle.
	 */
	private int curSelectedPosition = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_album_single_photo_bt_back:
			// Signals the caller to refresh only when the count changed, meaning something was
			// deleted.
			if (photos.size() != photoCount) {
				setResult(RESULT_OK);
			}
			finish();
			animationForOld();
			break;
		case R.id.main_album_single_photo_ib_delete:
			// With no photos there is nothing to delete, and getCurrentItem would not index a real
			// entry.
			if (photos.isEmpty()) {
				break;
			}
			alertDelete(mPager.getCurrentItem());
			break;
		case R.id.main_album_single_photo_ll_bottom:
		// Tapping the bottom bar and tapping the save button both save the current photo.
		case R.id.main_album_single_photo_ib_save:
			savePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending image loads so finished loads do not update views of a stopped activity.
		if (photoViews != null && !photoViews.isEmpty()) {
			for (PhotoView view : photoViews.values()) {
				imageLoader.cancelDisplayTask(view);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoViews != null && !photoViews.isEmpty()) {
			for (PhotoView view : photoViews.values()) {
				imageLoader.cancelDisplayTask(view);
			}
		}
	}

	private void showPics() {// 显示列表
		// Falls back to the first photo when no position extra is given.
		int pagerPosition = getIntent().getIntExtra("position", 0);
		photos = getIntent().getParcelableArrayListExtra("photos");
		if (photos != null) {
			photoCount = photos.size();
			pb_loading.setVisibility(View.GONE);
			mSingleAdapter.notifyDataSetChanged();
			// Called after notifyDataSetChanged so that the pager already knows the new count when
			// it moves to the requested page.
			mPager.setCurrentItem(pagerPosition);
			title_text.setText((pagerPosition + 1) + "/" + photos.size());
		}
	}
	
	private void alertDelete(final int position) {
		new AlertDialog.Builder(this).setTitle("确认删除").setMessage("确认要删除照片吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						synchronized (this) {
							// Replaces ad with a fresh dialog before the request, so the response
							// callbacks cancel this one.
							ad = getAlertDialog();
							deletePhoto(position);
						}
					}
				}).setNegativeButton("否", null).show();
	}

	private void deletePhoto(final int position) {
		// The position is fixed when the confirmation dialog opens, not when the user answers.
		String photo_id = photos.get(position).getPhoto_id();
		String album_id = photos.get(position).getAlbumid();
		JSONObject json = new JSONObject();
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_delphoto");
		params.put("abaca_module", "album");
		params.put("zhuanji_id", album_id);
		params.put("photo_id", photo_id);

		// The request goes out only when uid, photo id and album id are all non-blank; otherwise
		// the dialog is cancelled and a failure toast is shown.
		if (StringUtils.isNotBlank(uid, photo_id, album_id)) {
			DebugUtils.debug("http://photos.example/t/index.php"
					+ "?abaca_action=api_delphoto&abaca_module=album&uid=" + uid
					+ "&photo_id=" + photo_id);
			MainRestClient.getInstance().post("http://photos.example/t/index.php", params, new AsyncHttpResponseHandler() {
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
						// Only this exact code removes the photo locally; any other code shows the
						// server's msg text and keeps the list unchanged.
						if (json.getString("code").equals("E0000000")) {
							notifyDelete(position); // 去掉
							if (ad != null) {
								ad.cancel();
							}
							
							Toast.makeText(getApplicationContext(), "删除成功",
									Toast.LENGTH_SHORT).show();
						} else {
							String msg = json.getString("msg");
							if (ad != null) {
								ad.cancel();
							}
							
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A body that is not JSON, or that lacks code or msg, ends up here and is
						// reported as a failed delete.
						e.printStackTrace();
						if (ad != null) {
							ad.cancel();
						}
						
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (ad != null) {
						ad.cancel();
					}
					
					error.printStackTrace();
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			if (ad != null) {
				ad.cancel();
			}
			
			Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	class SingleImageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Finds the page's image by the Integer position tag set in instantiateItem and
			// cancels its load before the page is removed.
			ImageView imageView = (ImageView) container.findViewWithTag(position);
			imageLoader.cancelDisplayTask(imageView);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Reads the shared list directly, so removals in notifyDelete show up on the next
			// notifyDataSetChanged.
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.main_album_single_photo_item_pager_image, container, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			// This tag is the lookup key destroyItem uses to cancel the page's load.
			imageView.setTag(position);
			imageView.setOnPhotoTapListener(SinglePhotoActivityNew.this);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			String imageUrl = photos.get(position).getPhoto_url();
			try {
				imageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						spinner.setVisibility(View.GONE);
						photoViews.remove(imageUri);
						DebugUtils.debug("cancel task:" + imageUri);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
						// The image stays hidden behind the spinner until onLoadingComplete makes
						// it visible again.
						view.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Failure types not listed here leave message null.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "存储错误";
							break;
						case OUT_OF_MEMORY:
							message = "内存不足";// memory not sufficient error
							break;
						case NETWORK_DENIED:
							message = "下载失败";
							break;
						case DECODING_ERROR:
							message = "地址错误";// Uri type is invalid
							break;
						case UNKNOWN:
							message = "未知错误";// Reason unknown
							break;
						}
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();

						spinner.setVisibility(View.GONE);
						photoViews.remove(imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);
						photoViews.remove(imageUri);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its inflated layout, as returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every page get rebuilt on notifyDataSetChanged, which
			// is needed because positions are baked into view tags and listener closures and shift
			// after a delete.
			return POSITION_NONE;
		}
	}

	/**
	 * Removes the entry and keeps the pager on the same index, which now holds the next photo.
	 * Deleting index 2 of 5 shows "3/4". Any exception is swallowed.
	 */
	private void notifyDelete(int position) {
		try {
			photos.remove(position);
			title_text.setText((position + 1) + "/" + photos.size());
			mSingleAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(position);
		} catch (Exception e) {
		}
	}



	@Override
	public void onPhotoTap(View view, float x, float y) {
	}


	/**
	 * Loads the current photo separately from its display view using saveOptions, then writes the
	 * bitmap to external storage. Cancel, failure and start callbacks do nothing, so only a
	 * completed load gives feedback.
	 */
	private void savePhoto() {

		if (photos.isEmpty()) {
			return;
		}
		String url = photos.get(mPager.getCurrentItem()).getPhoto_url();
		imageLoader.loadImage(url, saveOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap bitmap = loadedImage;
						if (bitmap != null) {
							// The name hashes the URL with the small-size suffix stripped, so a
							// small URL and a full URL for the same photo map to the same file.
							String filename = getPhotoFileName(imageUri);
							boolean isSave = UploadUtils.storeInSD(bitmap,
									filename);
							if (isSave) {
								String sdcard = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								toast("图片已保存到SD卡的“gexing”文件夹下");

							} else {
								toast("图片保存失败");
							}
						} else {
							toast("图片保存失败");
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
				}

		);

	}

	private String getPhotoFileName(String url) {
		return Md5Utils.MD5(getOriginalPicUrl(url)) + ".jpg";
	}

	private String getMiddlePicUrl(String smallUrl) {
		String s = "";
		try {
			s = smallUrl.replace("_100x100_1", "_522x");
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	/**
	 * Returns the URL with every "_100x100_1" removed. For example, "a_100x100_1.jpg" becomes
	 * "a.jpg". A null input makes replace throw, and the catch returns "".
	 */
	private String getOriginalPicUrl(String smallUrl) {
		String s = "";
		try {
			s = smallUrl.replace("_100x100_1", "");
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	/**
	 * The back key follows the same result rule as the back button but skips animationForOld. It
	 * returns true to consume the key; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (photos.size() != photoCount) {
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
			falg = true;
		} else {
			falg = super.onKeyDown(keyCode, event);
		}
		return falg;
	}

}
