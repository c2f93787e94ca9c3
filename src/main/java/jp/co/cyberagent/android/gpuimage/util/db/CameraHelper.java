/*
 * Wraps the static android.hardware.Camera calls that count and open cameras, copies a camera's
 * facing and mounting angle into CameraInfo2, and combines that angle with the screen rotation to
 * get the preview rotation in degrees.
 */
package jp.co.cyberagent.android.gpuimage.util.db;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 相机辅助：相机数量、打开相机、相机信息和预览应转的角度
 */
public class CameraHelper {

	/**
	 * The activity argument is not kept; every method reads the camera through static Camera
	 * calls.
	 */
	public CameraHelper(Activity activity) {
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	/**
	 * 按屏幕方向和相机安装角度算出预览需要转的角度(前置相机的镜像由调用方另行翻转)
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		// ROTATION_0 and any other value leave degrees at 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		CameraInfo2 info = new CameraInfo2();
		getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: add the screen rotation, e.g. orientation 270 with rotation 90 gives
			// 360 % 360 = 0.
			return (info.orientation + degrees) % 360;
		}
		// Back camera: subtract the rotation, adding 360 first so the result is never negative,
		// e.g. orientation 90 with rotation 270 gives (90 - 270 + 360) % 360 = 180.
		return (info.orientation - degrees + 360) % 360;
	}

	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
