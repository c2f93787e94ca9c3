// Stand-in for the Baidu map SDK's PopupOverlay: one bitmap bubble over a point of its MapView;
// tapping the bubble tells the listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	/** Shows bitmap centred above point, its bottom yOffset pixels above the point. */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.popup = this;
		mapView.invalidate();
	}

	public void hidePop() {
		if (mapView.popup == this) {
			mapView.popup = null;
			mapView.invalidate();
		}
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap != null) {
			Rect r = bounds();
			canvas.drawBitmap(bitmap, r.left, r.top, null);
		}
	}

	boolean hit(int x, int y) {
		return bitmap != null && bounds().contains(x, y);
	}

	private Rect bounds() {
		Point p = mapView.toPixels(point);
		int left = p.x - bitmap.getWidth() / 2, bottom = p.y - yOffset;
		return new Rect(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
	}
}
