/*
 * Encodes the "urlstr" extra as a SIZE by SIZE QR code with ZXing, copies each module of the
 * matrix into an ARGB pixel array and shows the resulting bitmap. If encoding fails, a toast
 * appears instead. The back button only finishes the activity.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 分享课程表: shows the share URL passed as "urlstr" as a QR code.
 */
public class GenerateQRCodeActivity extends Activity {
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_generate_qrcode);
		findViewById(R.id.schedule_generate_qrcode_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("urlstr"), BarcodeFormat.QR_CODE, SIZE, SIZE);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			// The pixels are row-major, at index y * w + x, so with w = 400 the point (3, 2) lands
			// at 803.
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			// With a colors array, createBitmap uses the width as the row stride, which matches
			// the row-major layout filled above.
			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.schedule_generate_qrcode_iv)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			// Only WriterException is handled here; the image view then stays without a bitmap.
			e.printStackTrace();
			Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
		}
	}
}
