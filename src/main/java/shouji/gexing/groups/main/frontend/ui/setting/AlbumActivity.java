/*
 * Shows one album as a grid of thumbnails loaded page by page from the album API, plus a
 * full-screen swipe viewer over the same photos, and lets the album's owner upload and delete
 * photos. Both adapters read the shared photos list, so every change to it is followed by
 * notifyDataSetChanged on one or both adapters. Paging is driven by the adapters themselves:
 * rendering the last grid cell calls loadMore, and building a pager page near the end calls
 * loadMoreSingle; page and isLoadingMore decide whether another request may go out. Uploading runs
 * in two steps, the file upload and then send, which registers the result and puts the new photo
 * at the head of the list. Deleting runs from a long press or the viewer's delete controls,
 * through a confirm dialog, to deletePhoto and then notifyDelete.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Handles the activity's button clicks through onClick, and taps on the pager's PhotoViews through
 * onPhotoTap, which shows or hides the viewer's title and bottom bars.
 */
public class AlbumActivity extends BaseUploadActivity implements
		View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

	private LinearLayout progress;// 进度条
	private LinearLayout more;// 加载更多
	private GridView photoList;// 显示列表
	private ImageLoader imageLoader;// 图片加载器
	private DisplayImageOptions options;// 显示项
	private TextView title_text;// 浏览图片标题
	private ImageButton album_back;// 返回按钮
	private ImageButton photo_back;// 图片浏览返回按钮
	private ImageButton upload;// 上传图片按钮
	private ImageButton delete;// 删除按钮
	/**
	 * Backs both the grid and the pager; index i is the same photo in both views.
	 */
	private ArrayList<Pic> photos = new ArrayList<Pic>();// 储存图片
	/**
	 * Starts at 1, becomes 2 after a full first page, and goes up by one after each further full
	 * page; -1 means the last page has arrived, and both adapters then stop asking for more.
	 */
	private int page = 1;// 页码数
	/**
	 * Sent as the page size, and also used as the cutoff: a response with fewer than 24 items is
	 * taken as the last page.
	 */
	private final int size = 24;// 每页显示数
	private ImageAdapter mAdapter = new ImageAdapter();// GridView适配器
	private SingleImageAdapter mSingleAdapter = new SingleImageAdapter();// 浏览选中图片适配器
	/**
	 * Inflated once in onCreate and reused as the content of every PopupWindow that showPopWindow
	 * creates.
	 */
	public RelativeLayout mSinglePhoto;// 浏览选中图片
	private HackyViewPager mPager;// 滑动显示图片
	private String id;// 相册id
	private String uid;// 用户id
	private PopupWindow mPopupWindow;// pop窗口
	private RelativeLayout title;// 浏览图片
	private LinearLayout bottom;
	/**
	 * Holds the dialog from getAlertDialog while a delete or upload is in flight, so the network
	 * callbacks can cancel it on any outcome.
	 */
	private AlertDialog ad;
	/**
	 * Both flags start true and change only when a fade animation ends, so during the 500 ms fade
	 * they still report the old state.
	 */
	private boolean isTitleHide = true;
	private boolean isBottomHide = true;
	/**
	 * Makes sure the posted runnable opens the viewer at most once.
	 */
	private boolean isFirst = true;
	/**
	 * Set true just before a page request is sent and cleared in onFinish, so the adapters'
	 * getView and instantiateItem do not start a second request while one is pending.
	 */
	private boolean isLoadingMore = false;

	// 页面创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_album);
		// 初始化
		progress = (LinearLayout) findViewById(R.id.main_album_ll_progress);
		// The grid and the upload and back buttons live in the activity layout; title, bottom,
		// delete, photo_back and the pager live in the separately inflated mSinglePhoto.
		more = (LinearLayout) findViewById(R.id.main_album_ll_more);
		photoList = (GridView) findViewById(R.id.main_album_gv_photos);
		// The runnable runs after onCreate returns and after layout, so mSinglePhoto and mPager
		// (assigned further down) are set by then, and android.R.id.content has its real width and
		// height, which showPopWindow uses to size the popup. It opens the viewer at the intent's
		// position only when the activity was started with isFromCard.
		photoList.post(new Runnable() {

			@Override
			public void run() {
				if (isFirst) {
					boolean isFromCard = getIntent().getBooleanExtra(
							"isFromCard", false);
					if (isFromCard) {
						int position = getIntent()
								.getIntExtra("position", 0);
						showPopWindow(mSinglePhoto,
								findViewById(android.R.id.content),
								new int[] { 0, 0 });
						mPager.setCurrentItem(position);
					}
					isFirst = false;
				}
			}
		});
		mSinglePhoto = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main_album_single_photo, null);
		mPager = (HackyViewPager) mSinglePhoto
				.findViewById(R.id.main_album_single_photo);
		title = (RelativeLayout) mSinglePhoto
				.findViewById(R.id.main_album_single_photo_rl_title);
		bottom = (LinearLayout) mSinglePhoto
				.findViewById(R.id.main_album_single_photo_ll_bottom);
		bottom.setOnClickListener(this);
		title_text = (TextView) mSinglePhoto
				.findViewById(R.id.main_album_single_photo_tv_count);
		mSinglePhoto.findViewById(R.id.main_album_single_photo_pb_loading)
				.setVisibility(View.GONE);
		upload = (ImageButton) findViewById(R.id.main_album_ib_upload);
		upload.setOnClickListener(this);
		delete = (ImageButton) mSinglePhoto
				.findViewById(R.id.main_album_single_photo_ib_delete);
		delete.setOnClickListener(this);
		album_back = (ImageButton) findViewById(R.id.main_album_ib_back);
		album_back.setOnClickListener(this);
		photo_back = (ImageButton) mSinglePhoto
				.findViewById(R.id.main_album_single_photo_bt_back);
		photo_back.setOnClickListener(this);
		// 加载适配器
		photoList.setAdapter(mAdapter);
		mPager.setAdapter(mSingleAdapter);
		// 获取用户信息

		String verify = "";
		// If there is no current user, or the lookup throws, verify stays empty; the exception is
		// swallowed on purpose so the activity still opens.
		try {
			if (GeXingSSOManager.getInstance().getCurrentUserObj()
					.getUserVerify() != null) {
				verify = GeXingSSOManager.getInstance().getCurrentUserObj()
						.getUserVerify();
			} else {
				verify = "";
			}
		} catch (Exception e) {
		}

		// Thumbnails and full images are cached in memory and on disc, decoded as RGB_565 (2 bytes
		// per pixel instead of 4 for ARGB_8888), and faded in over 300 ms; the verify token is
		// handed to the image downloader as its extra.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.extraForDownloader(verify)
				.build();
		imageLoader = ImageLoader.getInstance();
		// 获取uid id
		id = getIntent().getStringExtra("id");
		// Upload stays visible only when getUID() equals the id extra; the same comparison decides
		// elsewhere whether the viewer's bottom (delete) bar is shown.
		uid = getUID();
		if (!uid.equals(id)) {
			upload.setVisibility(View.GONE);
		}
		// From the card the first photos come in the intent, so the grid and viewer have items
		// before the first response arrives; loadNewData's loop then skips that many entries of
		// the response.
		boolean isFromCard = getIntent().getBooleanExtra("isFromCard", false);
		if (isFromCard) {
			ArrayList<Pic> list = getIntent().getParcelableArrayListExtra(
					"photos");
			if (list != null) {
				photos.addAll(list);
			}
		}
		// 加载数据
		loadNewData();
		// loadNewData only sends the request; the list fills when its callback runs. A tap opens
		// the viewer on the same index, for example position 2 of 24 photos titles it "3/24".
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPopWindow(mSinglePhoto,
						findViewById(android.R.id.content), new int[] { 0, 0 });
				mPager.setCurrentItem(position);
				title_text.setText((position + 1) + "/" + photos.size());
			}
		});

		// Returning true consumes the long press, so the ordinary item click does not also fire.
		photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showOptionsList(position);
				return true;
			}
		});
		// Keeps the "n/total" title in step with swipes, and state 1
		// (ViewPager.SCROLL_STATE_DRAGGING) fades out any visible title or bottom bar as soon as
		// the user starts dragging.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				title_text.setText((position + 1) + "/" + photos.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case 1:
					if (!isTitleHide) {
						hideTitle(true);
					}
					if (!isBottomHide) {
						hideBottom(true);
					}
					break;
				}

			}
		});
	}

	/**
	 * Item 0 leads to the delete confirmation; choosing item 1 only closes the list, since no
	 * other case is handled.
	 */
	private void showOptionsList(final int position) {
		new AlertDialog.Builder(this).setItems(
				new String[] { "删除照片", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							alertDelete(position);
							break;
						}
					}
				}).show();
	}

	// 加载新数据
	private void loadNewData() {
		// The lock covers only building and sending the request; the callbacks run later, outside
		// it.
		synchronized (this) {
			// The request is made only when StringUtils.isNotBlank accepts both id and uid;
			// otherwise both are logged, the loading spinner is hidden and a failure toast is
			// shown. This first request sends no pageid.
			if (StringUtils.isNotBlank(id, uid)) {
				DebugUtils.debug("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
						+ uid + "&id=" + id + "&size=" + size);
				isLoadingMore = true;
				MainRestClient
						.getInstance()
						.get("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
								+ uid + "&id=" + id + "&size=" + size,
								new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									JSONObject json = new JSONObject(content);
									// getJSONArray throws JSONException when "data" is missing or
									// not an array, which ends in the catch below.
									JSONArray data = json.getJSONArray("data");
									if (data != null) {
										if (data.length() > 0) {
											// Starts at photos.size() so entries preloaded from
											// the intent are not added twice: with 5 preloaded and
											// 24 returned, only indices 5 to 23 are added, which
											// gives 24 photos.
											for (int i = photos.size(); i < data
													.length(); i++) {
												JSONObject picData = data
														.getJSONObject(i);
												Pic pic = new Pic();
												Gson gson = new Gson();
												pic = gson
														.fromJson(
																picData.toString(),
																new TypeToken<Pic>() {
																}.getType());
												photos.add(pic);
											}
											// A short page (fewer than 24) marks the end with page
											// = -1, so no further loads run.
											if (data.length() < size) {
												progress.setVisibility(View.GONE);
												photoList
														.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
												// The pager is refreshed only when the viewer is
												// already open, which happens when it was opened
												// from the card before this response arrived.
												if (mPopupWindow != null
														&& mPopupWindow
																.isShowing()) {
													mSingleAdapter
															.notifyDataSetChanged();
												}
												page = -1;
											} else {
												progress.setVisibility(View.GONE);
												photoList
														.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
												if (mPopupWindow != null
														&& mPopupWindow
																.isShowing()) {
													mSingleAdapter
															.notifyDataSetChanged();
												}
												// A full first page means the next request must ask
												// for pageid=2.
												page = 2;
											}
										} else {
											progress.setVisibility(View.GONE);
											photoList.setVisibility(View.VISIBLE);
											mAdapter.notifyDataSetChanged();
											if (mPopupWindow != null
													&& mPopupWindow.isShowing()) {
												mSingleAdapter
														.notifyDataSetChanged();
											}
											page = -1;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									progress.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"获取数据失败", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								progress.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										"获取数据失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								isLoadingMore = false;
							}
						});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);
				progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 加载更多数据
	private void loadMore() {
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				DebugUtils.debug("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
						+ uid + "&id=" + id + "&size=" + size + "&pageid=" + page);
				more.setVisibility(View.VISIBLE);
				isLoadingMore = true;
				MainRestClient
						.getInstance()
						.get("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
								+ uid + "&id=" + id + "&size=" + size
								+ "&pageid=" + page, new AsyncHttpResponseHandler() {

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
									JSONArray data = json.getJSONArray("data");

									if (data != null) {
										if (data.length() > 0) {
											// Unlike loadNewData, every returned item is appended,
											// because this page does not overlap what is already
											// held.
											for (int i = 0; i < data.length(); i++) {
												JSONObject picData = data
														.getJSONObject(i);
												Pic pic = new Pic();
												Gson gson = new Gson();
												pic = gson
														.fromJson(
																picData.toString(),
																new TypeToken<Pic>() {
																}.getType());
												photos.add(pic);
											}
											// Fewer than 24 items ends paging with page = -1; a
											// full page moves on, for example from pageid 2 to 3.
											if (data.length() < size) {
												progress.setVisibility(View.GONE);
												photoList
														.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
												page = -1;
												more.setVisibility(View.GONE);
											} else {
												progress.setVisibility(View.GONE);
												photoList
														.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
												page++;
												more.setVisibility(View.GONE);
											}
										} else {
											page = -1;
											more.setVisibility(View.GONE);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									more.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"获取数据失败", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								more.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										"获取数据失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								isLoadingMore = false;
							}
						});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);
				more.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 加载更多数据
	private void loadMoreSingle() {
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				DebugUtils.debug("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
						+ uid + "&id=" + id + "&size=" + size + "&pageid=" + page);
				isLoadingMore = true;
				MainRestClient
						.getInstance()
						.get("http://api.album.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
								+ uid + "&id=" + id + "&size=" + size
								+ "&pageid=" + page, new AsyncHttpResponseHandler() {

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
									JSONArray data = json.getJSONArray("data");
									if (data != null) {
										if (data.length() > 0) {
											for (int i = 0; i < data.length(); i++) {
												JSONObject picData = data
														.getJSONObject(i);
												Pic pic = new Pic();
												Gson gson = new Gson();
												pic = gson
														.fromJson(
																picData.toString(),
																new TypeToken<Pic>() {
																}.getType());
												photos.add(pic);
											}
											if (data.length() < size) {
												mSingleAdapter
														.notifyDataSetChanged();
												mAdapter.notifyDataSetChanged();
												page = -1;
											} else {
												mSingleAdapter
														.notifyDataSetChanged();
												mAdapter.notifyDataSetChanged();
												page++;
											}
										} else {
											page = -1;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"获取数据失败", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								Toast.makeText(getApplicationContext(),
										"获取数据失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								isLoadingMore = false;
							}
						});
			} else {
				DebugUtils.isNull("uid", uid);
				DebugUtils.isNull("id", id);
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Toggles the viewer: a showing popup is dismissed and dropped; otherwise a new focusable
	 * popup the size of view is built and shown at the bottom of view plus offset. Title and
	 * bottom bars start hidden, and the bottom bar is hidden only for the owner, since only the
	 * owner ever toggles it.
	 */
	@SuppressWarnings("deprecation")
	public void showPopWindow(View contentView, View view, int[] offset) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			mPopupWindow = new PopupWindow(contentView, view.getWidth(),
					view.getHeight());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			// PopupWindow on older platforms only handles outside touches and the back key when it
			// has a background drawable.
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_total_bg));
			hideTitle(true);
			if (uid.equals(id)) {
				hideBottom(true);
			}
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, offset[0],
					offset[1]);
		}
	}

	/**
	 * With ishide false the title is made visible first so the 0 to 1 fade can be seen; with
	 * ishide true it fades from 1 to 0 and is set GONE only at the end. Either way isTitleHide is
	 * set when the 500 ms animation ends.
	 */
	private void hideTitle(boolean ishide) {
		AlphaAnimation alpha = null;
		if (!ishide) {
			title.setVisibility(View.VISIBLE);
			alpha = new AlphaAnimation(0, 1);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					title.setVisibility(View.VISIBLE);
					isTitleHide = false;
				}
			});
		} else {
			alpha = new AlphaAnimation(1, 0);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					title.setVisibility(View.GONE);
					isTitleHide = true;
				}
			});
		}
		alpha.setDuration(500);
		title.startAnimation(alpha);
	}

	/**
	 * Same fade logic as hideTitle, applied to the bottom bar and isBottomHide.
	 */
	private void hideBottom(boolean ishide) {
		AlphaAnimation alpha = null;
		if (!ishide) {
			bottom.setVisibility(View.VISIBLE);
			alpha = new AlphaAnimation(0, 1);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottom.setVisibility(View.VISIBLE);
					isBottomHide = false;
				}
			});
		} else {
			alpha = new AlphaAnimation(1, 0);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottom.setVisibility(View.GONE);
					isBottomHide = true;
				}
			});
		}
		alpha.setDuration(500);
		bottom.startAnimation(alpha);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_album_ib_back:
			finish();
			break;
		case R.id.main_album_ib_upload:
			// modifyPicture comes from BaseUploadActivity; the callback receives the chosen file
			// and starts the two-step upload.
			modifyPicture(new IUploadCall() {
				@Override
				public void gpuback(File file) {
					uploadImage(file);
				}
			});
			break;
		// Toggles the viewer bars the same way onPhotoTap does; the bottom bar is toggled only for
		// the owner.
		case R.id.image:
			hideTitle(!isTitleHide);
			if (uid.equals(id)) {
				hideBottom(isBottomHide ? false : true);
			}
			break;
		case R.id.main_album_single_photo_bt_back:
			// Only dismisses; mPopupWindow keeps its reference, and because it is no longer
			// showing, the next showPopWindow call builds a new popup.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.main_album_single_photo_ib_delete:
		// Both the delete button and the bottom bar delete the photo the pager currently shows.
		case R.id.main_album_single_photo_ll_bottom:
			alertDelete(mPager.getCurrentItem());
			break;
		}
	}

	// 删除照片
	private void deletePhoto(final int position) {
		String photo_id = this.photos.get(position).getPhoto_id();
		final String album_id = this.photos.get(position).getAlbumid();
		JSONObject pic = new JSONObject();
		try {
			pic.put("photo_id", photo_id);
			pic.put("albumid", album_id);
			DebugUtils.debug(pic.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_del_photo");
		params.put("abaca_module", "album");
		params.put("uid", uid);
		// picInfo is sent as a one-element JSON array, for example
		// [{"photo_id":"p1","albumid":"a1"}].
		params.put("picInfo", "[" + pic.toString() + "]");
		// The request goes out only when uid, photo_id and album_id all pass the blank check; in
		// every branch, including this check failing, the progress dialog is cancelled.
		if (StringUtils.isNotBlank(uid, photo_id, album_id)) {
			DebugUtils.debug("http://api.album.example/t/index.php?abaca_action=api_del_photo&abaca_module=album&uid="
					+ uid + "&picInfo=[" + pic.toString() + "]");
			MainRestClient
					.getInstance()
					.post("http://api.album.example/t/index.php",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									DebugUtils.debug(content);
									try {
										JSONObject json = new JSONObject(
												content);
										// Only code "E0000000" counts as success and removes the
										// photo locally; any other code shows the server's msg.
										if (json.getString("code").equals(
												"E0000000")) {
											notifyDelete(position);
											if (ad != null) {
												ad.cancel();
											}
											Toast.makeText(
													getApplicationContext(),
													"删除成功", Toast.LENGTH_SHORT).show();
										} else {
											String msg = json.getString("msg");
											if (ad != null) {
												ad.cancel();
											}
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										if (ad != null) {
											ad.cancel();
										}
										Toast.makeText(getApplicationContext(),
												"删除失败", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									super.onFailure(error, content);
									if (ad != null) {
										ad.cancel();
									}
									error.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"删除失败", Toast.LENGTH_SHORT).show();
								}
							});
		} else {
			DebugUtils.isNull("uid", uid);
			DebugUtils.isNull("id", id);
			if (ad != null) {
				ad.cancel();
			}
			Toast.makeText(getApplicationContext(), "删除失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On "是" the progress dialog is stored in ad before deletePhoto runs, so deletePhoto's
	 * callbacks can cancel it.
	 */
	private void alertDelete(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("确认删除")
				.setMessage("确认要删除照片吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Inside the listener, this is the anonymous
						// DialogInterface.OnClickListener, not the activity.
						synchronized (this) {
							ad = getAlertDialog();
							deletePhoto(position);
						}
					}
				}).setNegativeButton("否", null).show();
	}

	// 删除成功后刷新列表
	private void notifyDelete(int position) {
		try {
			photos.remove(position);
			mAdapter.notifyDataSetChanged();
			mSingleAdapter.notifyDataSetChanged();
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPager.setCurrentItem(position);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Step one of the upload: the file is posted with the user's verify token, and on success the
	 * local file is deleted and the response body is passed unchanged to send. ad stays up until
	 * send finishes, or until this request fails.
	 */
	private void uploadImage(final File file) {
		if (file != null && file.exists()) {
			ad = getAlertDialog();
			RequestParams params = new RequestParams();
			params.put("action", "upload");
			params.put("type", "album");
			params.put("verify", getVerify());
			try {
				// RequestParams.put with a File throws FileNotFoundException, which is only logged
				// here.
				params.put("Filedata", file);
				DebugUtils.debug("http://upload.album.example/upload.php");
				MainRestClient.post("http://upload.album.example/upload.php", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								error.printStackTrace();
								if (ad != null && ad.isShowing()) {
									ad.dismiss();
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onSuccess(String content) {
								file.delete();
								DebugUtils.debug("success");
								DebugUtils.debug("content:" + content);
								DebugUtils.isNull("content", content);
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
	 * Step two: passes the upload response as pic_data to the album API. onFinish cancels the
	 * progress dialog whether the call succeeds or fails; an empty response skips the request and
	 * reports failure at once.
	 */
	private void send(String images) {
		if (images != null && images.length() > 0) {
			RequestParams params = new RequestParams();
			params.put("abaca_action", "api_upload_photo");
			params.put("abaca_module", "album");
			params.put("uid", uid);
			params.put("pic_data", images);
			DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString(
					"http://api.album.example/t/index.php", params));
			MainRestClient.post("http://api.album.example/t/index.php", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							DebugUtils.debug(error.getMessage() + "##"
									+ content);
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
								// The new photo is read from data.pic and inserted at index 0, so
								// it appears first in both the grid and the viewer.
								JSONObject data = json.getJSONObject("data");
								JSONObject picObj = data.getJSONObject("pic");
								String picDate = picObj.toString();
								Gson gson = new Gson();
								Pic pic = gson.fromJson(picDate,
										new TypeToken<Pic>() {
										}.getType());
								photos.add(0, pic);
								ad.cancel();
								mAdapter.notifyDataSetChanged();
								mSingleAdapter.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), "上传成功",
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "上传失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			if (ad != null && ad.isShowing()) {
				ad.cancel();
			}
			toast("上传失败");
		}
	}

	/**
	 * Grid adapter over photos; getItem and getItemId are placeholders, since the click handlers
	 * use only position.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rendering the last cell triggers the next page when more exist and none is loading:
			// with 24 photos and page 2, getView(23) requests pageid=2.
			if (page != -1 && !isLoadingMore && position == (photos.size() - 1)) {
				loadMore();
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.main_item_photo, parent, false);
			}
			final ImageView iv = (ImageView) convertView
					.findViewById(R.id.main_item_photo_image);
			// Cells 0 to 2 get top padding from R.dimen.marginTop; every other cell has its
			// padding reset, because a recycled view could still carry that top padding.
			if (position >= 0 && position < 3) {
				convertView.setPadding(0, getResources()
						.getDimensionPixelSize(R.dimen.marginTop), 0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			final ProgressBar pb = (ProgressBar) convertView
					.findViewById(R.id.main_item_photo_loading);
			imageLoader.displayImage(photos.get(position).getPhoto_preview(),
					iv, options, new ImageLoadingListener() {

						// The thumbnail is hidden while it loads and the spinner shown; on failure
						// only the spinner is hidden, so the cell stays blank.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							iv.setVisibility(View.GONE);
							pb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							iv.setVisibility(View.VISIBLE);
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			return convertView;
		}
	}

	/**
	 * Called by the PhotoViews, which are given this activity as their tap listener in
	 * instantiateItem.
	 */
	@Override
	public void onPhotoTap(View view, float x, float y) {
		hideTitle(!isTitleHide);
		if (uid.equals(id)) {
			hideBottom(isBottomHide ? false : true);
		}
	}

	/**
	 * Pager adapter over the same photos list; each page is built on demand and destroyed when it
	 * leaves the pager's range.
	 */
	class SingleImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Prefetches when a page within the last four is built: with 24 photos, positions 20
			// to 23 satisfy position > 19.
			if (page != -1 && !isLoadingMore && position > photos.size() - 5) {
				loadMoreSingle();
			}
			View imageLayout = getLayoutInflater().inflate(
					R.layout.main_album_single_photo_item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			// The tag is the boxed position, so destroyItem can find this PhotoView with
			// findViewWithTag and cancel its pending load.
			imageView.setTag(position);
			imageView.setOnPhotoTapListener(AlbumActivity.this);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			String imageUrl = photos.get(position).getPhoto_url();
			imageLoader.displayImage(imageUrl, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
							view.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// The message depends on the failure type and is shown as a toast; the
							// spinner is then hidden.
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
							}
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							super.onLoadingCancelled(arg0, arg1);
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The layout is added at index 0 and returned as the page key, which isViewFromObject
			// matches by equality.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null with an empty restoreState means the pager saves no adapter state across
		 * recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels the image load for the page being removed before its view is taken off the
			// pager.
			imageLoader.cancelDisplayTask((ImageView) container
					.findViewWithTag(position));
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
		 * needed because inserts at index 0 and deletions shift every later index.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;

		}
	}
}
