/*
 * Lets the user take an image, either passed in the intent data or picked from the gallery, apply
 * a GPU filter chosen from a radio group, set the filter strength in five steps, and save the
 * result. Both ways of getting the image go through setGPUImage, which loads the image and fills
 * the filter buttons. The current filter, its adjuster and CELL are shared state. Each strength
 * button passes CELL times its step to the adjuster and then asks for a redraw. Saving writes the
 * rendered picture and finishes with result code 100 and the saved URI.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.gpufilter.GPUImageFilterTools;

/**
 * 照片处理类
 */
public class ImageActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_PICK_IMAGE = 1;
	private Uri uri;
	private GPUImageView mGPUImageView;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private RadioGroup buttons, xbuttons;
	/**
	 * Base strength unit, read from the "cell" extra (default 15) and forced to 1 when a data URI
	 * is given. Step n applies CELL * n, so 15 gives 15, 30, 45, 60 and 75.
	 */
	private int CELL = 15;
	private GPUImageFilter	mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news_image_activity);
		CELL = getIntent().getIntExtra("cell", 15);
		findViewById(R.id.main_news_btn_save_photo).setOnClickListener(this);
		findViewById(R.id.main_news_btn_reset_photo).setOnClickListener(this);
		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		buttons = (RadioGroup) findViewById(R.id.rg_buttons);
		xbuttons = (RadioGroup) findViewById(R.id.rg_xbuttons);
		// The first step is checked before the listener is attached, so this initial check applies
		// no adjustment.
		xbuttons.check(R.id.bt_x1);
		xbuttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bt_x1:
					// No adjuster exists until a filter has been chosen, but the redraw still
					// runs.
					if (mFilterAdjuster != null) {
						mFilterAdjuster.adjust(CELL * 1);
					}

					mGPUImageView.requestRender();
					break;
				case R.id.bt_x2:
					if (mFilterAdjuster != null) {
						mFilterAdjuster.adjust(CELL * 2);
					}

					mGPUImageView.requestRender();
					break;
				case R.id.bt_x3:
					if (mFilterAdjuster != null) {
						mFilterAdjuster.adjust(CELL * 3);
					}

					mGPUImageView.requestRender();
					break;
				case R.id.bt_x4:
					if (mFilterAdjuster != null) {
						mFilterAdjuster.adjust(CELL * 4);
					}

					mGPUImageView.requestRender();
					break;
				case R.id.bt_x5:
					if (mFilterAdjuster != null) {
						mFilterAdjuster.adjust(CELL * 5);
					}

					mGPUImageView.requestRender();
					break;
				default:
					break;
				}
			}
		});
		uri = getIntent().getData();
		if (uri != null) {
			// With a URI supplied, the steps become 1 through 5.
			CELL = 1;
			setGPUImage(uri);
		} else {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				// Reached only on RESULT_OK. A cancelled pick closes the screen, since there is no
				// image to edit.
				uri = data.getData();
				setGPUImage(uri);
			} else {
				this.finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void setGPUImage(Uri uri) {
		handleImage(uri);
		GPUImageFilterTools.showButtons(this, buttons, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

			public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
				switchFilterTo(filter);
				// A new choice restarts at step 1, and bt_x1 is checked again so the radio group
				// matches the applied strength.
				mFilterAdjuster.adjust(CELL);
				xbuttons.check(R.id.bt_x1);
				mGPUImageView.requestRender();
			}
		});
	}

	private void handleImage(final Uri selectedImage) {
		mGPUImageView.setImage(selectedImage);
	}

	private void switchFilterTo(final GPUImageFilter filter) {
		// The filter is replaced only when none is set or the new one is a different class.
		// Choosing the same filter type again keeps the existing instance and adjuster.
		if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_x1:
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(CELL * 1);
			}

			mGPUImageView.requestRender();
			break;
		case R.id.bt_x2:
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(CELL * 2);
			}

			mGPUImageView.requestRender();
			break;
		case R.id.bt_x3:
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(CELL * 3);
			}

			mGPUImageView.requestRender();
			break;
		case R.id.bt_x4:
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(CELL * 4);
			}

			mGPUImageView.requestRender();
			break;
		case R.id.bt_x5:
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(CELL * 5);
			}

			mGPUImageView.requestRender();
			break;
		case R.id.main_news_btn_save_photo:// 保存画布图片
			// The file name comes from the current time in milliseconds. The callback hands the
			// saved URI back to the caller.
			mGPUImageView.saveToPictures("sampleapp", System.currentTimeMillis() + ".jpg", new GPUImageView.OnPictureSavedListener() {

				public void onPictureSaved(Uri paramUri) {
					DebugUtils.syso(paramUri + "........");
					Intent intent = new Intent();
					intent.setData(paramUri);
					ImageActivity.this.setResult(100, intent);
					ImageActivity.this.finish();
				}
			});

			break;
		case R.id.main_news_btn_reset_photo:// 重置图片
			buttons.clearCheck();
			// A plain GPUImageFilter differs in class from any filter subclass, so it replaces the
			// current filter and shows the image unfiltered.
			switchFilterTo(new GPUImageFilter());
			mFilterAdjuster.adjust(CELL);
			mGPUImageView.requestRender();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
