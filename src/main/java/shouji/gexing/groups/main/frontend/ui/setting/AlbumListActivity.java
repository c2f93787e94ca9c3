/*
 * Lists one user's albums and lets their owner create, open, edit and delete them. getAlbumsData
 * replaces the shared albums list from the server. When the viewer is the owner and has fewer than
 * ten albums, it puts a placeholder with id "-1" first as the create entry. Click, long-click and
 * adapter code all branch on that id. Child screens start for result, and onActivityResult either
 * reloads the list or patches one row in place.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 相册列表页
 */
public class AlbumListActivity extends BaseActivity implements View.OnClickListener {
	/* 相册详细页 */
	private static final int REQUEST_ALBUM = 1;
	/* 新建相册页 */
	private static final int REQUEST_CREATE = 0;
	/* 编辑相册页 */
	private static final int REQUEST_EDIT = 2;

	/**
	 * Id of the user whose albums are shown. Comparing it with uid decides whether owner-only
	 * actions appear.
	 */
	private String id;
	/**
	 * Id of the signed-in user, taken from getUID().
	 */
	private String uid;
	private ListView lv_albums;
	private LinearLayout loading;
	/**
	 * Read by the adapter, the click handlers and the result handler, so list positions equal row
	 * positions. getAlbumsData swaps in a new list object instead of filling this one.
	 */
	private ArrayList<Album> albums = new ArrayList<Album>();
	private ImageAdatper mAdapter = new ImageAdatper();
	private ImageLoader imageLoader;
	/* 图片加载配置 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_album_list);
		uid = getUID();
		// isfn chooses the source of the owner id: the "id" field of a JSON string in the "data"
		// extra, or a plain "id" extra. If the JSON fails to parse, id stays null.
		boolean isfn = getIntent().getBooleanExtra("isfn", false);
		if (isfn) {
			try {
				id = new JSONObject(getIntent().getStringExtra("data"))
						.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			id = getIntent().getStringExtra("id");
		}

		/** 初始化图片设施 */
		imageLoader = ImageLoader.getInstance();
		// Covers are cached in memory and on disk, scaled exactly to the view, and faded in over
		// 300 ms.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().displayer(new FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.EXACTLY).build();

		lv_albums = (ListView) findViewById(R.id.main_activity_album_list_lv_albums);
		lv_albums.setAdapter(mAdapter);
		loading = (LinearLayout) findViewById(R.id.main_activity_album_list_ll_progress);
		findViewById(R.id.main_activity_album_list_ib_back)
				.setOnClickListener(this);
		// The request is asynchronous. The list stays empty behind the loading view until
		// onSuccess installs data.
		getAlbumsData();
		lv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "-1" placeholder opens the create screen. Any other row opens that album and
				// passes its list position, so the returned photo count can be written back to the
				// same row.
				if (albums.get(position).getZhuanji_id().equals("-1")) {
					// 新建相册
					Intent createIntent = new Intent();
					createIntent.setClass(AlbumListActivity.this,
							CreateAlbumActivity.class);
					startActivityForResult(createIntent, REQUEST_CREATE);
					animationForNew();
				} else {
					// 进入相册
					Intent intent = new Intent();
					intent.setClass(AlbumListActivity.this,
							AlbumActivityNew.class);
					intent.putExtra("id", AlbumListActivity.this.id);
					intent.putExtra("album_id", albums.get(position)
							.getZhuanji_id());
					intent.putExtra("album_name", albums.get(position)
							.getZhuanji_name());
					intent.putExtra("album_index", position);
					startActivityForResult(intent, REQUEST_ALBUM);
					animationForNew();
				}
			}
		});

		lv_albums.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean flag = false;
				DebugUtils.debug("\nis create:"+albums.get(position).getZhuanji_id()+"\nis default:"+albums.get(position).getIsDefautl()+"\n");
				// Long press acts only for the owner, on real albums that are not the default one.
				// Returning false otherwise leaves the press unhandled.
				if (uid.equals(AlbumListActivity.this.id)
						&& !albums.get(position).getZhuanji_id().equals("-1")
						&& !albums.get(position).getIsDefautl().equals("1")
						) {
					showOptionsMenu(position);
					flag = true;
				}
				return flag;
			}
		});

	}

	/** 获取相册列表数据 */
	private void getAlbumsData() {
		// 加锁创建该客户端
		synchronized (this) {
			// get方法
			String url = "http://mobile.family-app.example/t/";
			RequestParams params = new RequestParams();
			params.put("abaca_module", "album");
			params.put("abaca_action", "api_list");
			params.put("uid", id);
			DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString(url, params));
			MainRestClient.getInstance().get(getApplicationContext(), url,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject json = new JSONObject(content);
								// Only the code "E0000000" counts as success. Any other code
								// leaves the previous list and the loading indicator unchanged.
								if (json.getString("code").equals("E0000000")) {
									Gson gson = new Gson();
									albums = gson
											.fromJson(
													json.getJSONObject("data")
															.getJSONArray(
																	"album")
															.toString(),
													new TypeToken<ArrayList<Album>>() {
													}.getType());
									// 若是用户登录，用户能更改自己的信息，需要在开头显示增加相册图标
									if (uid.equals(id)) {
										// Example: with 9 albums the placeholder is added, making
										// 10 rows. With 10 or more, none is added, so no create
										// entry appears.
										if (albums.size() < 10) {
											// 10个相册的限制
											Album album = new Album();
											album.setZhuanji_id("-1");
											albums.add(0, album);
										}
									}
									loading.setVisibility(View.GONE);
									lv_albums.setVisibility(View.VISIBLE);
									// The adapter reads the outer albums field on each call, so
									// notifying here makes it pick up the newly assigned list.
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_album_list_ib_back:
			// Sends a synthetic back key-down, so this button follows the same path as the
			// hardware back key.
			this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and unknown request codes, go to the superclass unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CREATE:
				// A new album triggers a full reload rather than an in-place insert, which also
				// re-applies the ten-album placeholder rule.
				getAlbumsData();
				break;
			case REQUEST_ALBUM:
				if (data != null) {
					// Both extras default to -1 to mark them missing. Example: index 2 with
					// photo_count 7 sets row 2's count to "7" without a reload.
					int index = data.getIntExtra("album_index", -1);
					int photo_count = data.getIntExtra("photo_count", -1);
					if (index != -1 && photo_count != -1) {
						albums.get(index).setZhuanji_pic_num(
								Integer.toString(photo_count));
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case REQUEST_EDIT:
				if (data != null) {
					int album_index = data.getIntExtra("album_index", -1);
					if (album_index != -1) {
						// Only the name and visibility are copied from the returned album. Its id,
						// count and cover stay as loaded.
						Album album = (Album) data
								.getSerializableExtra("album");
						if (album != null) {
							albums.get(album_index).setZhuanji_name(
									album.getZhuanji_name());
							albums.get(album_index).setZhuanji_allow_visit(
									album.getZhuanji_allow_visit());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showOptionsMenu(final int position) {
		if (uid.equals(id)) {
			new AlertDialog.Builder(AlbumListActivity.this)
					.setItems(
							new String[] { "编辑相册", "删除相册", "取消" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 edits and item 1 deletes. Item 2, "cancel", falls
									// through to default and just closes the dialog.
									switch (which) {
									case 0:
										// 编辑相册
										Intent editIntent = new Intent();
										editIntent.setClass(
												AlbumListActivity.this,
												CreateAlbumActivity.class);
										// Passes the Album object itself plus its position, so the
										// REQUEST_EDIT result can write back to the same row.
										editIntent.putExtra("album", albums.get(position));
										editIntent.putExtra("album_index", position);
										startActivityForResult(editIntent,REQUEST_EDIT);
										animationForNew();
										break;
									case 1:
										// 删除相册
										alertDelete(position);
										break;
									default:
										break;
									}
								}
							}).show();
		}
	}

	/**
	 * 删除相册前先确认提示
	 * 
	 * @param position
	 */
	private void alertDelete(final int position) {
		new AlertDialog.Builder(AlbumListActivity.this).setTitle("确认删除")
				.setMessage("确认要删除相册吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized (this) {
							// The progress dialog is kept in baseDialog so that deleteAlbum's
							// onFinish, or its blank-id branch, can dismiss it.
							baseDialog = getDialog();
							deleteAlbum(position);
						}
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * Drops the row at the position captured when the menu opened, then refreshes the list.
	 */
	private void notifyDelete(int position) {
		try {
			albums.remove(position);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/** 删除相册 */
	private void deleteAlbum(final int position) {
		String album_id = albums.get(position).getZhuanji_id();
		// The request is sent only when StringUtils.isNotBlank accepts both uid and album_id.
		// Otherwise the else branch closes the progress dialog and shows the failure toast.
		if (StringUtils.isNotBlank(uid, album_id)) {
			String url = "http://mobile.family-app.example/t/index.php";
			RequestParams params = new RequestParams();
			params.put("abaca_module", "album");
			params.put("abaca_action", "api_delalbum");
			params.put("albumId", album_id);
			MainRestClient.getInstance().get(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							DebugUtils.debug(content);
							try {
								JSONObject json = new JSONObject(content);
								// On the success code, the row is removed locally with no reload.
								// Any other code shows the server's msg field as the toast.
								if (json.getString("code").equals("E0000000")) {
									notifyDelete(position);
									Toast.makeText(getApplicationContext(),
											"删除成功", Toast.LENGTH_SHORT).show();
								} else {
									String msg = json.getString("msg");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						};

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							error.printStackTrace();
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, so the progress dialog closes
							// whatever the outcome.
							if (baseDialog != null && baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
						}
					});
		} else {
			DebugUtils.isNull("uid", uid);
			DebugUtils.isNull("id", id);
			if (baseDialog != null && baseDialog.isShowing()) {
				baseDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "删除失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws rows straight from the outer albums list, so getCount follows its current size,
	 * including the placeholder.
	 */
	class ImageAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.main_activity_album_list_item, parent, false);
			}
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.main_activity_album_list_item_iv_cover);
			// Resets to the default image first, because a recycled row may still show an earlier
			// album's cover while the new one loads.
			iv.setImageResource(R.drawable.main_default_image);
			if (albums.get(position).getZhuanji_id().equals("-1")) {
				iv.setImageResource(R.drawable.main_album_create);
			} else {
				imageLoader.displayImage(
						albums.get(position).getZhuangji_cover_url(), iv,
						options);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.main_activity_album_list_item_tv_name);
			if (albums.get(position).getZhuanji_id().equals("-1")) {
				tv.setText("新建相册");
				float sizeInDip = 12;
				// Converts 12 dip to pixels for the current screen density. Example: at density
				// 2.0 this is 24 px.
				int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, sizeInDip,
						AlbumListActivity.this.getResources()
								.getDisplayMetrics());
				tv.setPadding(padding, 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				// Example: name "Trip" with count "12" gives "Trip (12)". The span runs from "("
				// through ")", so "(12)" is drawn at 80% size.
				String text = albums.get(position).getZhuanji_name() + " ("
						+ albums.get(position).getZhuanji_pic_num() + ")";
				SpannableString span = new SpannableString(text);
				span.setSpan(new RelativeSizeSpan(0.8f), text.indexOf("("),
						text.indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(span);
			}
			return convertView;
		}

	}
}
