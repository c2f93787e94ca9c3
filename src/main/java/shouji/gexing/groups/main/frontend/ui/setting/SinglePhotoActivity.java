/*
 * Full-screen swipeable viewer for one album's photos, with an optional delete action. onCreate
 * either takes a ready photo list from the intent or fetches the first page from the album API,
 * and SingleImageAdapter builds each page lazily. While the adapter builds pages near the end of
 * the list, it triggers loadMoreSingle to fetch the next page. The shared photos list, page
 * counter and isLoadingMore flag tie adapter and network callbacks together. Taps on a photo fade
 * the title bar and, when uid equals id, the delete bar in and out. Deleting confirms in a dialog,
 * posts to the API, then removes the entry and rebuilds the pager.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.user.Pic;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Listens to its own buttons for clicks and to each PhotoView for taps, so both routes reach the
 * same toggle and delete logic.
 */
public class SinglePhotoActivity extends BaseActivity implements
		View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Intent extra key constants; the code below actually reads the plain keys "id", "data",
	 * "photos" and "position".
	 */
	public static final String IMAGES = "com.gexing.ui.kj.SinglePhotoActivity.IMAGES";
	public static final String IMAGE_POSITION = "com.gexing.ui.kj.SinglePhotoActivity.IMAGE_POSITION";
	public static final String PIC_TYPE = "com.gexing.ui.kj.SinglePhotoActivity.PIC_TYPE";
	/**
	 * Selectors for getOriginalUrl's suffix rewrite, compared against pic_type.
	 */
	public static final int PIC_TYPE_CHAT_PIC = 0;
	public static final int PIC_TYPE_PHOTO = 1;
	public static final int PIC_TYPE_PHOTO_SELF = 2;

	private int pic_type = PIC_TYPE_CHAT_PIC;

	private static final String STATE_POSITION = "position";

	/**
	 * Backing list for the adapter; network callbacks append to it and notifyDelete removes from
	 * it, so its size is the page count and the "n/total" denominator.
	 */
	private ArrayList<Pic> photos = new ArrayList<Pic>();

	private HackyViewPager mPager;
	private SingleImageAdapter mSingleAdapter = new SingleImageAdapter();

	private ImageButton photo_back;
	private TextView title_text;
	private LinearLayout bottom;
	private ImageButton delete;
	private RelativeLayout title;
	private ProgressBar pb_loading;
	private Dialog deleteDialog;

	private String id;
	private String uid;

	/**
	 * Next page id to request; 1 before loading, 2 after a full first page, and -1 once a short
	 * page shows the album is exhausted or photos came from the intent, which stops further
	 * loading.
	 */
	private int page = 1;

	/**
	 * True while a loadMoreSingle request is in flight, so only one request per page is sent.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Page size sent to the API; a reply shorter than this marks the last page.
	 */
	private final int size = 24;

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Both flags are set only when a fade animation ends, so they lag behind the view during the
	 * 500 ms fade.
	 */
	private boolean isTitleHide = true;

	private boolean isBottomHide = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.main_album_single_photo);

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

		baseDialog = this.getDialog();
		baseDialog.cancel();

		// Verification token handed to the image downloader as extra data; any failure reading the
		// current user leaves it empty rather than aborting setup.
		String verify = "";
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

		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.extraForDownloader(verify).build();
		imageLoader = ImageLoader.getInstance();

		id = getIntent().getStringExtra("id");
		uid = this.getUID();

		// With "data" true the caller supplies the full list and no network paging happens;
		// otherwise the first page is fetched and the pager stays empty until it arrives.
		if (getIntent().getBooleanExtra("data", false)) {
			photos = getIntent().getParcelableArrayListExtra("photos");
			showPics();
		} else {
			loadNewData();
		}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Title shows a 1-based index, e.g. position 0 of 24 photos reads "1/24".
				title_text.setText((position + 1) + "/" + photos.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// Starting a drag hides any visible bars, so overlays never sit over a moving
				// photo.
				case ViewPager.SCROLL_STATE_DRAGGING:// 整个过程滑动结束前执行
					if (!isTitleHide) {
						hideTitle(true);
					}
					if (uid.equals(id)) {
						if (!isBottomHide) {
							hideBottom(true);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		
		// Both bars start hidden; their visibility becomes GONE when these fades finish.
		hideTitle(true);
		hideBottom(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the delete button and the whole bottom bar open the confirm dialog for the page
		// currently shown.
		case R.id.main_album_single_photo_ib_delete:
		case R.id.main_album_single_photo_ll_bottom:
			alertDelete(mPager.getCurrentItem());
			break;
		case R.id.main_album_single_photo_bt_back:
			this.finish();
			animationForOld();
			break;
		// Toggles the title, and the delete bar only when uid equals id, so the bar is never shown
		// otherwise.
		case R.id.image:
			hideTitle(!isTitleHide);
			if (uid.equals(id)) {
				hideBottom(isBottomHide?false:true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rewrites a thumbnail URL by suffix, e.g. for chat pictures "a_140x140_3.jpg" becomes
	 * "a.jpg", and for both photo types "a_100x100_1.jpg" becomes "a_522x.jpg"; URLs without the
	 * suffix come back unchanged.
	 */
	public String getOriginalUrl(String url) {
		// 图片URL
		if (pic_type == PIC_TYPE_CHAT_PIC) {
			url = url.replace("_140x140_3", "");
		} else if (pic_type == PIC_TYPE_PHOTO) {
			url = url.replace("_100x100_1", "_522x");
		} else if (pic_type == PIC_TYPE_PHOTO_SELF) {
			url = url.replace("_100x100_1", "_522x");
		}
		return url;
	}

	/**
	 * Pager adapter over photos; each page is a PhotoView loaded asynchronously with a spinner
	 * shown until the image arrives or fails.
	 */
	class SingleImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			
			// Prefetches the next page when a page within the last four is built; with 24 photos,
			// positions 20 to 23 trigger it, unless paging has ended (page -1) or a request is
			// already running.
			if(page != -1 && !isLoadingMore && position > photos.size() - 5) {
				loadMoreSingle();
			}
			
			View imageLayout = getLayoutInflater().inflate(
					R.layout.main_album_single_photo_item_pager_image, view,
					false);

			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			// The position tag lets destroyItem find this view again to cancel its pending load.
			imageView.setTag(Integer.valueOf(position));
			imageView.setOnPhotoTapListener(SinglePhotoActivity.this);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			String imageUrl = photos.get(position).getPhoto_url();

			imageLoader.displayImage(imageUrl, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
							// The image view stays hidden while loading so only the spinner shows.
							view.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Maps the loader's failure type to a short user message, for example
							// out of memory or a decoding error.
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

					});

			
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels any in-flight load for the page being dropped so a late bitmap is not
			// written into a discarded view.
			imageLoader.cancelDisplayTask((ImageView) container
					.findViewWithTag(position));
			((ViewPager) container).removeView((View) object);
		}

		// 数据变化时重建所有页面
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is
			// needed after appends and deletions shift positions.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private void loadMoreSingle() {
		// Requires both id and uid; the page id is appended so the server returns the next slice
		// of size items.
		synchronized (this) {
			if (StringUtils.isNotBlank(id, uid)) {
				DebugUtils.debug( 
						"http://api.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
								+ uid
								+ "&id="
								+ id
								+ "&size="
								+ size
								+ "&pageid="
								+ page);
				// Set before sending and cleared in both success and failure callbacks, so a
				// failed page can be retried by the next page build.
				isLoadingMore = true;
				MainRestClient
						.getInstance()
						.get("http://api.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
										+ uid
										+ "&id="
										+ id
										+ "&size="
										+ size
										+ "&pageid="
										+ page,new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode, String content) {
									super.onSuccess(statusCode, content);
									isLoadingMore = false;
									DebugUtils.debug(content);
									try {
										JSONObject json = new JSONObject(content);
										JSONArray data = json.getJSONArray("data");
										// An empty array leaves page unchanged, so a later page
										// build near the end asks for the same page again.
										if (data != null && data.length() > 0) {
											for (int i = 0; i < data.length(); i++) {
												JSONObject picData = data.getJSONObject(i);
												Pic pic = new Pic();
												Gson gson = new Gson();
												pic = gson.fromJson(
														picData.toString(), 
														new TypeToken<Pic>() {
														}.getType());
												photos.add(pic);
											}
											// Fewer than size items, e.g. 10 of 24, means the last
											// page was reached and page becomes -1; a full page
											// advances to the next page id.
											if (data.length() < size) {
												mSingleAdapter.notifyDataSetChanged();
												page = -1;
											} else {
												mSingleAdapter.notifyDataSetChanged();
												page = page + 1;
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												"获取数据失败", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									isLoadingMore = false;
									Toast.makeText(getApplicationContext(),
											"获取数据失败", Toast.LENGTH_SHORT).show();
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

	private void loadNewData() {
		synchronized (this) {
			// First load omits pageid, so the server returns the first page and a full reply moves
			// page to 2 for loadMoreSingle.
			if (StringUtils.isNotBlank(id, uid)) {
				DebugUtils.debug( 
						"http://api.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
								+ uid
								+ "&id="
								+ id
								+ "&size="
								+ size);
				MainRestClient
						.getInstance()
						.get("http://api.example/t/index.php?abaca_action=api_album_detail&abaca_module=album&uid="
										+ uid
										+ "&id="
										+ id
										+ "&size="
										+ size,
										new AsyncHttpResponseHandler() {

											@Override
											public void onStart() {
												super.onStart();
											}

											@Override
											public void onSuccess(int statusCode,
													String content) {
												super.onSuccess(statusCode, content);
												try {
													JSONObject json = new JSONObject(content);
													JSONArray data = json.getJSONArray("data");
													if (data != null) {
														if (data.length() > 0) {
															// Indexing starts at the current list size, so items
															// already held are skipped and only later entries of
															// the reply are appended.
															for (int i = photos.size(); i < data
																	.length(); i++) {
																JSONObject picData = data.getJSONObject(i);
																Pic pic = new Pic();
																Gson gson = new Gson();
																pic = gson.fromJson(picData.toString(),
																		new TypeToken<Pic>() {
																		}.getType());
																photos.add(pic);
															}
															if (data.length() < size) {
																// Each branch ends the same way: hide the progress
																// bar, rebuild pages, jump to the caller's start
																// position and show the count; only the resulting
																// page value differs.
																int pagerPosition = getIntent()
																		.getIntExtra(
																				"position",
																				0);
																pb_loading.setVisibility(View.GONE);
																mSingleAdapter
																		.notifyDataSetChanged();
																mPager.setCurrentItem(pagerPosition);
																title_text
																		.setText((pagerPosition + 1)
																				+ "/"
																				+ photos.size());
																page = -1;
															} else {
																int pagerPosition = getIntent()
																		.getIntExtra(
																				"position",
																				0);
																pb_loading.setVisibility(View.GONE);
																mSingleAdapter
																		.notifyDataSetChanged();
																mPager.setCurrentItem(pagerPosition);
																title_text
																		.setText((pagerPosition + 1)
																				+ "/"
																				+ photos.size());
																// A full first page means more may exist, so the
																// next request asks for page 2.
																page = 2;
															}
														} else {
															int pagerPosition = getIntent()
																	.getIntExtra(
																			"position", 0);
															pb_loading.setVisibility(View.GONE);
															mSingleAdapter
																	.notifyDataSetChanged();
															mPager.setCurrentItem(pagerPosition);
															title_text
																	.setText((pagerPosition + 1)
																			+ "/"
																			+ photos.size());
															// An empty first page ends paging with an empty
															// pager.
															page = -1;
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(
															getApplicationContext(),
															"获取数据失败",
															Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onFailure(Throwable error,
													String content) {
												super.onFailure(error, content);
												Toast.makeText(
														getApplicationContext(),
														"获取数据失败",
														Toast.LENGTH_SHORT).show();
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

	private void showPics() {
		// Jumps to the caller's chosen photo; page -1 disables loadMoreSingle since the intent
		// supplied the whole list.
		int pagerPosition = getIntent().getIntExtra("position", 0);
		pb_loading.setVisibility(View.GONE);
		mSingleAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(pagerPosition);
		title_text.setText((pagerPosition + 1) + "/" + photos.size());
		page = -1;
	}

	/**
	 * Fades the title bar over 500 ms; true fades out and ends GONE, false fades in and ends
	 * VISIBLE, with isTitleHide updated only at the end.
	 */
	private void hideTitle(boolean ishide) {
		AlphaAnimation alphaAnimation;
		if (!ishide) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
		alphaAnimation.setDuration(500);
		title.startAnimation(alphaAnimation);
	}

	/**
	 * Same fade logic as hideTitle, applied to the bottom delete bar and isBottomHide.
	 */
	private void hideBottom(boolean ishide) {
		AlphaAnimation alphaAnimation;
		if (!ishide) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
		alphaAnimation.setDuration(500);
		bottom.startAnimation(alphaAnimation);
	}

	/**
	 * Only the "yes" button proceeds; deleteDialog is created before the request so each response
	 * path can cancel it.
	 */
	private void alertDelete(final int position) {
		new AlertDialog.Builder(SinglePhotoActivity.this)// 创建对话框
				.setTitle("确认删除")
				.setMessage("确认要删除照片吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized (this) {
							deleteDialog = getAlertDialog();
							deletePhoto(position);
						}
					}

				}).setNegativeButton("否", null).show();
	}

	/**
	 * Builds picInfo from the photo and album ids and posts it with uid; the request is sent only
	 * if all three are non-blank.
	 */
	private void deletePhoto(final int position) {
		String photo_id = photos.get(position).getPhoto_id();
		String album_id = photos.get(position).getAlbumid();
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
		params.put("picInfo", pic.toString());
		if (StringUtils.isNotBlank(uid, photo_id, album_id)) {
			DebugUtils.debug( 
					"http://api.example/t/index.php?abaca_action=api_del_photo&abaca_module=album&uid="
							+ uid + "&picInfo=[" + pic.toString() + "]");
			MainRestClient
					.getInstance()
					.post("http://api.example/t/index.php", params,
							new AsyncHttpResponseHandler() {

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
										// Code "E0000000" means success; any other code shows the
										// server's msg text instead.
										if (json.getString("code").equals("E0000000")) {
											// 删除照片成功
											notifyDelete(position);
											if (deleteDialog != null) {
												deleteDialog.cancel();
											}
											Toast.makeText(
													getApplicationContext(),
													"删除成功",
													Toast.LENGTH_SHORT).show();
										} else {
											String msg = json.getString("msg");
											if (deleteDialog != null) {
												deleteDialog.cancel();
											}
											Toast.makeText(getApplicationContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										if (deleteDialog != null) {
											deleteDialog.cancel();
										}
										Toast.makeText(getApplicationContext(),
												"删除失败", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									if (deleteDialog != null) {
										deleteDialog.cancel();
									}
									error.printStackTrace();
									Toast.makeText(
											getApplicationContext(),
											"删除失败",
											Toast.LENGTH_SHORT)
											.show();
								}
							});
		} else {
			DebugUtils.isNull("uid", uid);
			DebugUtils.isNull("id", id);
			if (deleteDialog != null) {
				deleteDialog.cancel();
			}
			Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Removes the entry, rebuilds all pages via POSITION_NONE and stays at the same index, so the
	 * following photo takes the deleted one's place; any exception, such as an index past the end,
	 * is swallowed.
	 */
	private void notifyDelete(final int position) {
		try {
			photos.remove(position);
			mSingleAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(position);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		hideTitle(!isTitleHide);
		if (uid.equals(id)) {
			hideBottom(isBottomHide?false:true);
		}
	}
}
