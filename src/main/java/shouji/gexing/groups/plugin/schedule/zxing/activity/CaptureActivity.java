/*
 * Decodes camera preview frames with zxing, one frame at a time, until a frame yields a code, then
 * passes its text to handleDecode. surfaceCreated opens the camera and arms a one-shot preview
 * callback, and each frame with no code re-arms it. handleDecode returns the text as the "result"
 * extra with RESULT_OK. A timetable share code is also requested through RestClient, and a success
 * reply is forwarded to ScheduleHomeActivity. closeCamera is the only place the camera is
 * released; onPause, surfaceDestroyed, a successful decode and a failed open all reach it.
 */
package shouji.gexing.groups.plugin.schedule.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.profiles.http.RestClient;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleHomeActivity;

/**
 * 扫描二维码: decodes camera preview frames until one holds a code, then finishes with its text as
 * the "result" extra (RESULT_OK). A timetable share code (ScheduleSetActivity) is opened: the server
 * copies that timetable to me, and it shows in ScheduleHomeActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null whenever no camera is open. closeCamera checks this, so a second call (onPause followed
	 * by surfaceDestroyed) does nothing.
	 */
	private Camera camera;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_zxing_camera);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure from here to the callback setup lands in the catch, which releases
			// whatever was opened and finishes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Asks for only the next frame, so frames never queue up behind a slow decode.
			// onPreviewFrame re-arms it on a miss.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/** 预览帧 (NV21): its Y plane is the luminance zxing reads **/
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The size is read from the camera's current parameters, so the width and height match the
		// buffer. The crop is the whole frame, unmirrored.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is closed before the network step, so no more frames arrive and the
			// camera is not held during the request.
			closeCamera();
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 没有找到二维码: try the next frame
			cam.setOneShotPreviewCallback(this);
		} finally {
			// Runs after both a hit and a miss, so the next frame starts with a clean reader.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		Intent intent = new Intent();
		intent.putExtra("result", text);
		// The result is set before the share check, so a code that is not a timetable still
		// returns its text to the caller.
		setResult(RESULT_OK, intent);
		if (!text.contains("abaca_action=api_share_schedule")) {
			Toast.makeText(this, "不是课程表二维码", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The scanned text is used as the whole request URL. The screen stays open until onFinish.
		RestClient.get(text, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only this code counts as success; the raw reply is handed on unchanged.
					if (json.getString("code").equals("E0000000")) {
						Intent home = new Intent(CaptureActivity.this, ScheduleHomeActivity.class);
						home.putExtra("response", response);
						startActivity(home);
					} else {
						Toast.makeText(CaptureActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CaptureActivity.this, "导入课程表失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(CaptureActivity.this, "导入课程表失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Runs after either onSuccess or onFailure, so the screen finishes once either
				// way.
				finish();
			}
		});
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops, so no frame is delivered to a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
