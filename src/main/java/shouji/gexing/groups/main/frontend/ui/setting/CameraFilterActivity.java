/*
 * Shows a live camera preview through a GPUImage filter, lets the user pick a filter from a button
 * row and take a photo, then either retake it or return it. A CameraLoader opens the camera in
 * onResume and releases it in onPause, handing it to GPUImage for rendering. hasTaken and
 * lastFilePath are the state shared by the two buttons and the picture callback. Taking a photo
 * writes the raw JPEG to a public Pictures folder and freezes the view. Confirming passes that
 * file to GPUImage to save and returns the saved URI as the result, while retaking deletes the
 * file and restarts the preview.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.util.db.CameraHelper;
import jp.co.cyberagent.android.gpuimage.util.db.CameraHelper.CameraInfo2;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.gpufilter.GPUImageFilterTools;
import shouji.gexing.groups.main.frontend.ui.newsfeed.gpufilter.GPUImageFilterTools.OnGpuImageFilterChosenListener2;

public class CameraFilterActivity extends BaseActivity implements OnClickListener{

	/**
	 * These select the IMG_ .jpg or VID_ .mp4 naming in getOutputMediaFile.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * True from a picture callback until a retake; it switches the two buttons between the
	 * shoot/cancel and confirm/retake roles.
	 */
	private boolean hasTaken = false;
	
	private CameraHelper mCameraHelper;
	private CameraLoader mCamera;
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private GPUImage mGPUImage;
	private LinearLayout buttons;
	private Button bt_left;
	private Button bt_right;
	/**
	 * Absolute path of the last raw JPEG written by the picture callback; read when confirming or
	 * retaking.
	 */
	private String lastFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_camera_filter);
		
		mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.main_activity_camera_filter_iv_image));

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
		buttons = (LinearLayout) findViewById(R.id.rg_buttons);
		
		bt_left = (Button) findViewById(R.id.main_activity_camera_filter_bt_cancel);
		bt_left.setOnClickListener(this);
		
		bt_right = (Button) findViewById(R.id.main_activity_camera_filter_bt_ok);
		bt_right.setOnClickListener(this);
		
		GPUImageFilterTools.showFilters(this, buttons, new OnGpuImageFilterChosenListener2() {

			@Override
			public void onGpuImageFilterChosenListener2(final GPUImageFilter filter, int position) {
                switchFilterTo(filter);
                // Each pick first switches the filter, then tunes the current adjuster with a
                // fixed value for that row; positions 2, 6 and any above 13 get no adjustment. For
                // positions 11 to 13, the chosen filter is followed by a blend filter that lays a
                // drawable over the image, and the blend filter replaces it whenever the two
                // classes differ.
                switch (position) {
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
				case 11:
					GPUImageNormalBlendFilter normalBlendFilter = new GPUImageNormalBlendFilter();
					normalBlendFilter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_night));
					switchFilterTo(normalBlendFilter);
					break;
				case 12:
					GPUImageNormalBlendFilter normalBlendFilter2 = new GPUImageNormalBlendFilter();
					normalBlendFilter2.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_chris));
					switchFilterTo(normalBlendFilter2);
					break;
				case 13:
					GPUImageNormalBlendFilter normalBlendFilter3 = new GPUImageNormalBlendFilter();
					normalBlendFilter3.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filter_cover_stars));
					switchFilterTo(normalBlendFilter3);
					break;

				default:
					break;
				}
			}
		});
	}
	

	@Override
    public void onResume() {
        super.onResume();
        mCamera.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Releases the camera before the superclass pause; an opened Camera stays held until it is
        // released.
        mCamera.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_camera_filter_bt_cancel:
			// After a shot, cancel acts as retake: the raw file is deleted, the preview is
			// restarted (takePicture stops it), and the view goes back to continuous redraw.
			if(hasTaken){
				//重拍
				File deleteFile = new File(lastFilePath);
				if(deleteFile.exists()){
					deleteFile.delete();
				}
				mCamera.mCameraInstance.startPreview();
				GLSurfaceView iv_image = (GLSurfaceView) findViewById(R.id.main_activity_camera_filter_iv_image);
				iv_image.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				hasTaken = false;
				bt_right.setText("拍照");
				bt_left.setText("取消");
			}else{
				//取消
				setResult(RESULT_CANCELED);
				finish();
				animationForOld();
			}
			break;
		case R.id.main_activity_camera_filter_bt_ok:
			// Confirm: the raw file is decoded and handed to GPUImage to save under a
			// millisecond-timestamp name. Only in the saved callback is the raw file deleted and
			// the saved URI returned.
			if(hasTaken){
				final File photoFile = new File(lastFilePath);
				if(photoFile.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
					mGPUImage.saveToPictures(bitmap, "example", System.currentTimeMillis()+".jpg", new OnPictureSavedListener() {
						
						@Override
						public void onPictureSaved(Uri uri) {
							photoFile.delete();
							//拍摄成功，返回
							Intent intent = new Intent();
							intent.setData(uri);
							setResult(RESULT_OK, intent);
							finish();
							animationForOld();
						}
					});
				}
			}else{
				//拍照
				takePicture();
			}
			break;
		default:
			break;
		}
	}
	
	private void switchFilterTo(final GPUImageFilter filter) {
        // A new filter is applied only if none is set yet or its class differs from the current
        // one. Picking a filter of the same class keeps the existing instance and adjuster, so the
        // following adjust call tunes the old filter.
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    private class CameraLoader {

        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through camera ids; with two cameras, id 1 wraps back to 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            Parameters parameters = mCameraInstance.getParameters();
            // TODO adjust by getting supportedPreviewSizes and then choosing
            // the best one for screen size (best fill screen)
            parameters.setPreviewSize(720, 480);
            mCameraInstance.setParameters(parameters);

            // The display orientation and a horizontal flip for front-facing cameras let GPUImage
            // rotate the frames to the display and mirror those from a front camera.
            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraFilterActivity.this, mCurrentCameraId);
            CameraInfo2 cameraInfo = new CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /** Opens the camera, returning null if that fails. */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            // The preview callback is cleared before release, and the field is nulled afterwards.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }
    
    /**
     * If a shot is already held, restarts the live preview instead of shooting. Otherwise it
     * shoots asynchronously, and the callback records the file and flips the buttons.
     */
    private void takePicture(){
    	if(hasTaken){
    		mCamera.mCameraInstance.startPreview();
    		GLSurfaceView iv_image = (GLSurfaceView) findViewById(R.id.main_activity_camera_filter_iv_image);
			iv_image.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    		hasTaken = false;
    	}else{
    		// Requests a 1280x960 JPEG rotated 90 degrees; the loop below only logs the supported
    		// sizes.
    		Parameters params = mCamera.mCameraInstance.getParameters();
    		params.setPictureSize(1280, 960);
    		params.setRotation(90);
    		mCamera.mCameraInstance.setParameters(params);

    		// 打印看看支持哪些分辨率
    		List<Size> sizes = mCamera.mCameraInstance.getParameters().getSupportedPictureSizes();
    		for (Size size : sizes) {
    		    Log.d("ASDF", "Supported: "+size.width+"x"+size.height);
    		}   	
        	
        	// Only the JPEG callback (third argument) is supplied, so data holds the compressed
        	// image bytes.
        	mCamera.mCameraInstance.takePicture(null, null, new PictureCallback(){

    			@Override
    			public void onPictureTaken(byte[] data, Camera camera) {
    				File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
    				if (pictureFile == null){
    				   Log.d("ASDF", "Error creating media file, check storage permissions"); 
    				   return;
    				}
    				try {
    				   FileOutputStream fos = new FileOutputStream(pictureFile);
    				   fos.write(data);
    				   fos.close();	
    				   lastFilePath = pictureFile.getAbsolutePath();
    				} catch (FileNotFoundException e) {
    				   Log.d("ASDF", "File not found: " + e.getMessage());
    				} catch (IOException e) {
    				   Log.d("ASDF", "Error accessing file: " + e.getMessage());
    				}  
    				
    				// Draw-when-dirty keeps the last rendered frame on screen, since the camera
    				// stops its preview after a picture.
    				GLSurfaceView iv_image = (GLSurfaceView) findViewById(R.id.main_activity_camera_filter_iv_image);
    				iv_image.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    				hasTaken=true;
    				bt_right.setText("完成");
    				bt_left.setText("重拍");
    			}        		
        	});
    	}
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // Returns null if the folder cannot be created or the type is neither image nor video;
        // callers must check.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Names carry a second-precision stamp, e.g. IMG_yyyyMMdd_HHmmss.jpg for an image.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
