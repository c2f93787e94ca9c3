/*
 * Lets the user choose a profile card background in two ways. On start, getDefaultBG loads the
 * server's default backgrounds into defaultBGs, which ImageAdapter shows in the grid, and tapping
 * one saves it directly through saveCardBackground. Picking from local storage starts a content
 * picker, then a 2:1 crop written to mCropPhotoFile. upLoadCardBackground then posts that file and
 * passes the returned src to saveCardBackground with id -1. The shared dialog field is opened
 * before each request chain and closed when the save finishes or a step fails, and a finished save
 * returns RESULT_OK to the caller.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

public class SelectCardBackgroundActivity extends BaseActivity {
	/**
	 * Crop output path; the same file is read back for the upload, so each new crop overwrites the
	 * last one.
	 */
	private File mCropPhotoFile = new File(Environment.getExternalStorageDirectory() + "/gexing", "crop_image.jpg");
	private ImageAdapter mAdapter;
	/**
	 * Request codes that onActivityResult uses to tell the picker result apart from the crop
	 * result.
	 */
	private static final int REQUEST_SELECT = 0;
	private static final int REQUEST_CROP = 1;
	private GridView recommends;
	private TextView selecFromLocal;
	private Dialog dialog;
	private String uid;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    /**
     * getDefaultBG replaces this list as a whole; the adapter and the item click read the field on
     * each call, so they see the new list.
     */
    private ArrayList<UserBg> defaultBGs = new ArrayList<UserBg>();

	public SelectCardBackgroundActivity() {
		// Created here so the adapter exists before onCreate attaches it to the grid.
		mAdapter = new ImageAdapter();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
		setContentView(R.layout.main_activity_setting_select_card_bg);
		recommends = (GridView) findViewById(R.id.main_activity_setting_select_card_gv_recommend);
		recommends.setAdapter(mAdapter);
		selecFromLocal = (TextView) findViewById(R.id.main_activity_setting_select_card_bg_tv_pick);
		selecFromLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoFromLocal();
			}
		});
		
		findViewById(R.id.main_activity_setting_select_card_bg_ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		uid = getIntent().getStringExtra("uid");

		recommends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog = getDialog();
                // position indexes the same list the adapter counts, and a default background is
                // saved with its own id and url.
                saveCardBackground(defaultBGs.get(position).getUrl() , defaultBGs.get(position).getId());
			}
		});
        getDefaultBG();
	}

	private void selectPhotoFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT);
	}

	protected void doCropPhoto(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// A 2:1 aspect ratio for the card. With return-data false, the cropped image is
			// written to mCropPhotoFile through EXTRA_OUTPUT instead of coming back in the result.
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropPhotoFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			if (intent != null) {
				startActivityForResult(intent, REQUEST_CROP);
			}
		} catch (ActivityNotFoundException e) {
			// If no crop activity exists, or starting it fails in any other way, a toast is shown
			// and no upload follows.
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or crops fall through with nothing done.
		if (Activity.RESULT_OK == resultCode)
			switch (requestCode) {
				case REQUEST_SELECT:
					if (data != null) {
						Uri originalUri = data.getData();
						if (originalUri != null) {
							doCropPhoto(originalUri);
						}
					}
					break;
				case REQUEST_CROP:
					// The crop result carries no data, so the image is read from mCropPhotoFile,
					// and only when a uid came with the intent.
					if (StringUtils.isNotBlank(uid)) {
						upLoadCardBackground(mCropPhotoFile);
					}
					break;
				default:
					break;
			}
	}


    private void getDefaultBG() {
		MainRestClient.getInstance().get(this , "http://mobile.example/t/index.php?abaca_module=user&abaca_action=api_get_defaultbg", new AsyncHttpResponseHandler() {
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
					// Only this code replaces the list. Otherwise, or on a parse error, the grid
					// keeps its current items, which at start means none.
					if (json.getString("code").equals("E0000000")) {
						Gson gson = new Gson();
						// Gson fills id, url and used of each UserBg by matching the JSON field
						// names.
						defaultBGs = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<ArrayList<UserBg>>() {
						}.getType());
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});

	}



    private void upLoadCardBackground(File file) {

		// A missing crop file skips the request and asks the user to choose a file.
		if (file != null && file.exists()) {

            dialog = getDialog();
			RequestParams params = new RequestParams();
			params.put("action", "uploadFile");
			params.put("type", "mobile_bg");
			params.put("verify", getVerify());
			try {
				params.put("upfile", file);
                DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString("http://upload.example/index.dfs.php", params));
				MainRestClient.post("http://upload.example/index.dfs.php", params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						error.printStackTrace();
                        if(dialog != null  && dialog.isShowing()){
                            dialog.dismiss();
                        }
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onSuccess(String content) {
						DebugUtils.debug("success");
						DebugUtils.debug("content:" +content);
                        DebugUtils.isNull("content" , content);
						try {
							JSONObject json = new JSONObject(content);
                            String src = json.getJSONObject("data").getString("src");
							// Uploaded images have no default id, so -1 is sent as defaultid. The
							// dialog stays up until the save's onFinish.
							saveCardBackground(src, String.valueOf(-1));
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply without data.src closes the dialog here, since no save
							// follows.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("失败");
						}

					}
				});
			} catch (FileNotFoundException e) {
                e.printStackTrace();
            }

			return;
		}
		toast("请选择上传文件");
	}

    private void saveCardBackground(String src, String id) {

        RequestParams params = new RequestParams();

        params.put("abaca_action", "api_save_userbg");
        params.put("abaca_module", "user");
        params.put("uid", uid);
        // defaultid carries the default background id, or -1 for an uploaded image, alongside the
        // image address in userbg.
        params.put("defaultid" , id);
        params.put("userbg" , src);
		DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString("http://mobile.example/t/index.php", params));
        MainRestClient.getInstance().get("http://mobile.example/t/index.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DebugUtils.debug(error.getMessage() + "##" + content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog for both flows, after success or failure.
                if(dialog != null && dialog.isShowing()){
                    dialog.cancel();
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);


				DebugUtils.debug("成功：" + content);

                // Any successful HTTP reply counts as saved; the body is only logged.
                setResult(RESULT_OK);
                finish();


            }
        });
    }


	/**
	 * Default background entry as parsed by Gson; used equal to 1 shows the checked mark in the
	 * grid.
	 */
	class UserBg{
		private String id;
		private String url;
		private int used;

		public String getId() {
			// Null fields read as empty strings, so callers can pass them straight to requests and
			// to the image loader.
			return id == null ? "" : id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url == null ? "" : url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getUsed() {
			return used;
		}

		public void setUsed(int used) {
			this.used = used;
		}
	}

	class ImageAdapter extends BaseAdapter {

        public ImageAdapter() {

        }

        @Override
        public int getCount() {
            return defaultBGs.size();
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
            if (convertView == null)
                convertView = inflate(R.layout.main_activity_setting_select_card_bg_recommend_item);

            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            // The placeholder is set first, so a recycled view does not show the previous image
            // while the new one loads.
            iv.setImageResource(R.drawable.main_default_image2);
            if (iv != null) {
                imageLoader.displayImage(defaultBGs.get(position).getUrl(), iv, options);
            }
			if(defaultBGs.get(position).getUsed() == 1){
				convertView.findViewById(R.id.checked).setVisibility(View.VISIBLE);
			} else {
				// recycled views must not keep the mark of another item
				convertView.findViewById(R.id.checked).setVisibility(View.GONE);
			}
            return convertView;
        }
    }

}
