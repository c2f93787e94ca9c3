/*
 * Lets the user apply GPUImage filters to one photo, rotate it in quarter turns, hold a button to
 * compare with the unfiltered picture, and save the result, returning its Uri to the caller. The
 * photo comes from the intent data or, failing that, from the system picker via onActivityResult.
 * Both paths end in setGPUImage, which loads the photo and builds the filter buttons. Each filter
 * change goes through switchFilterTo, which keeps mFilter and mFilterAdjuster paired, and then a
 * preset strength is applied by button position. curFilter and curPosition remember the last pick
 * so the show-original touch handler can restore it.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.gpufilter.GPUImageFilterTools;

public class ImageFilterActivity extends BaseActivity implements View.OnClickListener {
	private GPUImageView mGPUImageView;
	private LinearLayout buttons;
	/**
	 * Last filter picked from the buttons, possibly an overlay blend filter; restored when the
	 * show-original button is released.
	 */
	private GPUImageFilter curFilter; // 当前选中的滤镜
	/**
	 * Button position of curFilter, used to reapply its preset strength on release.
	 */
	private int curPosition;
	private static final int REQUEST_PICK_IMAGE = 1; // 请求码
	private Uri uri;
	/**
	 * Filter installed on the view; mFilterAdjuster is rebuilt whenever this instance changes.
	 */
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_image_filter);

		mGPUImageView = (GPUImageView) findViewById(R.id.main_activity_image_filter_iv_image);
		mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		buttons = (LinearLayout) findViewById(R.id.rg_buttons);

		findViewById(R.id.main_activity_image_filter_ib_turnleft)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_ib_turnright)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_bt_cancel)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_bt_ok).setOnClickListener(
				this);
		
		// 按下时显示原图，松开后恢复当前滤镜
		findViewById(R.id.main_activity_image_filter_show_original).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release are consumed; other actions return false.
				boolean isConsume = true;  //是否消费事件
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
					// A plain GPUImageFilter shows the unfiltered picture; installing it also
					// guarantees mFilterAdjuster exists before adjust is called.
					switchFilterTo(new GPUImageFilter());
					mFilterAdjuster.adjust(1);
					mGPUImageView.requestRender();
					DebugUtils.debug("ori pic");
	                break;
	            case MotionEvent.ACTION_UP:
	            	// If nothing has been picked yet, curFilter is null and switchFilterTo keeps
	            	// the plain filter. Positions without a case, such as 2, 6 and 11 to 13, get
	            	// no adjust call.
	            	switchFilterTo(curFilter);
	            	switch(curPosition){
	            	case 0:
	            		mFilterAdjuster.adjust(1);
	            		break;
	            	case 1:
	            		mFilterAdjuster.adjust(75);
	            		break;
	            	case 3:
	            		mFilterAdjuster.adjust(15);
	            		break;
	            	case 4:
	            		mFilterAdjuster.adjust(15);
	            		break;
	            	case 5:
	            		mFilterAdjuster.adjust(60);
	            		break;
	            	case 7:
	            		mFilterAdjuster.adjust(30);
	            		break;
	            	case 8:
	            		mFilterAdjuster.adjust(15);
	            		break;
	            	case 9:
	            		mFilterAdjuster.adjust(15);
	            		break;
	            	case 10:
	            		mFilterAdjuster.adjust(15);
	            		break;
	            	}
	                mGPUImageView.requestRender();
	                break;
	            default:
	            	isConsume = false;
				}
				return isConsume;
			}
		});

		// Without intent data the picker is opened and onActivityResult continues the flow.
		uri = getIntent().getData();
		if (uri != null) {
			setGPUImage(uri);// 设置照片
		} else { // 如果照片不存在则调用系统相册
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK); // 系统相册操作
			photoPickerIntent.setType("image/*"); // 类型图片
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE); // 启动系统相册
		}
	};

	/**
	 * 设置图片并初始化滤镜选择框
	 * 
	 */
	private void setGPUImage(Uri uri) {
		handleImage(uri);

		GPUImageFilterTools.showFilters(this, buttons,
				new GPUImageFilterTools.OnGpuImageFilterChosenListener2() {

					@Override
					public void onGpuImageFilterChosenListener2(GPUImageFilter filter, int position) {
						
						// The chosen filter is installed first and given its preset strength by
						// position, e.g. position 1 sets 75 and position 5 sets 60; positions 2
						// and 6 keep the new adjuster's initial state.
						switchFilterTo(filter);
						switch(position){
						case 0:
		            		mFilterAdjuster.adjust(1);
		            		break;
		            	case 1:
		            		mFilterAdjuster.adjust(75);
		            		break;
		            	case 3:
		            		mFilterAdjuster.adjust(15);
		            		break;
		            	case 4:
		            		mFilterAdjuster.adjust(15);
		            		break;
		            	case 5:
		            		mFilterAdjuster.adjust(60);
		            		break;
		            	case 7:
		            		mFilterAdjuster.adjust(30);
		            		break;
		            	case 8:
		            		mFilterAdjuster.adjust(15);
		            		break;
		            	case 9:
		            		mFilterAdjuster.adjust(15);
		            		break;
		            	case 10:
		            		mFilterAdjuster.adjust(15);
		            		break;
		            	// Positions 11 to 13 replace the chosen filter with a normal blend of a
		            	// drawable overlay over the photo; switchFilterTo installs it only when
		            	// the current filter is of another class.
		            	case 11: //夜晚 
		            		mGPUImageView.requestRender();
		            		filter = new GPUImageNormalBlendFilter();
		    		        ((GPUImageTwoInputFilter) filter).setBitmap(
		    		        		BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_night));
		    		    	switchFilterTo(filter);
		            		break;
		            	case 12: //圣诞
		            		mGPUImageView.requestRender();
		            		filter = new GPUImageNormalBlendFilter();
		    		        ((GPUImageTwoInputFilter) filter).setBitmap(
		    		        		BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_chris));
		    		    	switchFilterTo(filter);
		            		break;
		            	case 13:
		            		mGPUImageView.requestRender();
		            		filter = new GPUImageNormalBlendFilter();
		    		        ((GPUImageTwoInputFilter) filter).setBitmap(
		    		        		BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_stars));
		    		    	switchFilterTo(filter);
		            		break;
						}
						mGPUImageView.requestRender(); // 重新渲染
						// Records the filter after any overlay replacement, so releasing
						// show-original restores the overlay too.
						curFilter = filter;
						curPosition = position;
					}
				});
	}

	/**
	 * 设置图片
	 * 
	 */
	private void handleImage(Uri selectedImage) {
		mGPUImageView.setImage(selectedImage);
	}
	
	private void switchFilterTo(final GPUImageFilter filter) {
		// Installs the filter and a new adjuster only when none is installed yet or the class
		// differs; a null or same-class filter leaves the current instance and its adjuster, e.g.
		// passing a second plain GPUImageFilter changes nothing.
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
				mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_IMAGE: // 系统相册
			if (resultCode == RESULT_OK) {
				// A cancelled pick finishes the activity, since there is no picture to edit.
				uri = data.getData();
				setGPUImage(uri);
			} else {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_image_filter_ib_turnright: // 右转
			turnRight();
			break;
		case R.id.main_activity_image_filter_ib_turnleft: // 左转
			turnLeft();
			break;
		case R.id.main_activity_image_filter_bt_cancel: // 取消
			finish();
			animationForOld();
			break;
		case R.id.main_activity_image_filter_bt_ok: // 确定

			// Renders the filtered image to a fixed file name in the gexing folder of external
			// storage; the saved Uri arrives asynchronously and is returned with RESULT_OK.
			mGPUImageView.saveToPictures(Environment
					.getExternalStorageDirectory() + "/gexing",
					"filter_temp.jpg", new GPUImageView.OnPictureSavedListener() {

						@Override
						public void onPictureSaved(Uri uri) {
							Intent intent = new Intent();
							intent.setData(uri);
							setResult(RESULT_OK, intent);
							finish();
							animationForOld();
						}
					});

			break;
		}
	}

	/**
	 * 左转
	 * 
	 * @return
	 */
	private boolean turnLeft() {
		// A plain filter is set to read back unfiltered pixels, then mFilter is restored on the
		// view, so the rotation applies to the original and the filter stays live instead of being
		// baked in.
		mGPUImageView.getGPUImage().setFilter(new GPUImageFilter());
		Bitmap oldBitmap = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
		if (mFilter != null)
			mGPUImageView.setFilter(mFilter);
		Matrix matrix_spin = new Matrix();
		// A quarter turn swaps width and height, e.g. 640x480 becomes 480x640.
		matrix_spin.postRotate(-90);
		try {
			mGPUImageView.setImage(Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix_spin,
					false)); // 更新图片
		} catch (Exception e) {
			// On failure the source bitmap is freed and false is returned without a new image.
			if (oldBitmap != null)
				oldBitmap.recycle();
			return false;
		}
		mGPUImageView.getGPUImage().requestRender();// 刷新
		// The source is recycled only after the rotated copy has been handed to the view.
		if (oldBitmap != null)
			oldBitmap.recycle(); // 清除bitmap
		return true;
	}

	/**
	 * 向右旋转
	 * 
	 * @return
	 */
	private boolean turnRight() {
		// Same read-back, restore and recycle order as turnLeft, with a +90 rotation.
		mGPUImageView.getGPUImage().setFilter(new GPUImageFilter());
		Bitmap oldBitmap = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
		if (mFilter != null)
			mGPUImageView.setFilter(mFilter);
		Matrix matrix_spin = new Matrix();
		matrix_spin.postRotate(90);
		try {
			mGPUImageView.setImage(Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix_spin,
					false));
		} catch (Exception e) {
			if (oldBitmap != null)
				oldBitmap.recycle();
			return false;
		}
		mGPUImageView.getGPUImage().requestRender();
		if (oldBitmap != null)
			oldBitmap.recycle();
		return true;

	}
}
