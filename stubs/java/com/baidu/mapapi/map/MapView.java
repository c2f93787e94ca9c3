// Stand-in for the Baidu map SDK's MapView, a renderer stand-in: no tiles, a plain land-coloured
// plane in a flat projection (256 × 2^zoom pixels per 360 degrees) on which the overlays draw.
// Dragging pans the map (onMapMoveFinish on release); a tap goes to the popup, then to the
// marker under it (onTap(index)), else to every itemized overlay as onTap(point, mapView).
// markerPoints() tells a device where the markers are.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	/** Tiananmen, where the SDK's map opens. */
	int centerLatE6 = 39915000, centerLonE6 = 116404000;
	int zoom = 12;
	boolean clickEnabled = true;
	PopupOverlay popup;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener listener;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(centerLatE6, centerLonE6);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/** No zoom buttons are drawn; the zoom follows MapController.setZoom. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Double taps count as two taps; the zoom follows MapController.setZoom. */
	public void setDoubleClickZooming(boolean on) {
	}

	/** No render thread to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		popup = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("com.baidu.mapview", new int[] { centerLatE6, centerLonE6, zoom });
	}

	public void onRestoreInstanceState(Bundle state) {
		int[] s = state.getIntArray("com.baidu.mapview");
		if (s != null) {
			centerLatE6 = s[0];
			centerLonE6 = s[1];
			zoom = s[2];
		}
	}

	/** The middle of each itemized overlay's markers, in this view's pixels: where a touch opens them. */
	public List<Point> markerPoints() {
		List<Point> points = new ArrayList<Point>();
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) o).middles(this, points);
			}
		}
		return points;
	}

	private double pixelsPerE6() {
		return 256 * Math.pow(2, zoom) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		double s = pixelsPerE6();
		return new Point((int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - centerLonE6) * s),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - centerLatE6) * s));
	}

	private GeoPoint fromPixels(float x, float y) {
		double s = pixelsPerE6();
		return new GeoPoint((int) Math.round(centerLatE6 - (y - getHeight() / 2) / s),
				(int) Math.round(centerLonE6 + (x - getWidth() / 2) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay o : overlays) {
			o.draw(canvas, this);
		}
		if (popup != null) {
			popup.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			dragging |= Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop;
			if (dragging) {
				GeoPoint c = fromPixels(getWidth() / 2 - (e.getX() - lastX), getHeight() / 2 - (e.getY() - lastY));
				controller.setCenter(c);
				lastX = e.getX();
				lastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else if (clickEnabled) {
				tap((int) e.getX(), (int) e.getY());
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void tap(int x, int y) {
		if (popup != null && popup.hit(x, y)) {
			popup.listener.onClickedPopup();
			return;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> o = (ItemizedOverlay<?>) overlays.get(i);
				int index = o.hit(this, x, y);
				if (index >= 0) {
					o.onTap(index);
					return;
				}
			}
		}
		GeoPoint p = fromPixels(x, y);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			if (o instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) o).onTap(p, this);
			}
		}
	}
}
