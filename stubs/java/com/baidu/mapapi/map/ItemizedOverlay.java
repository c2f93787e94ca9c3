// Stand-in for the Baidu map SDK's ItemizedOverlay: draws each item's marker (or the default
// one) with its bottom centre on the item's point; MapView reports taps on a marker to
// onTap(index) and other taps to onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/** Rereads the items through size() and createItem(int). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			if (marker != null) {
				marker.setBounds(bounds(marker, mapView.toPixels(item.getPoint())));
				marker.draw(canvas);
			}
		}
	}

	/** The topmost item whose marker covers (x, y), or -1. */
	int hit(MapView mapView, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect r = area(items.get(i), mapView);
			if (r != null && r.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/** Adds the middle of each item's marker to points. */
	void middles(MapView mapView, List<Point> points) {
		for (Item item : items) {
			Rect r = area(item, mapView);
			if (r != null) {
				points.add(new Point(r.centerX(), r.centerY()));
			}
		}
	}

	/** Where the item's marker lies in the map view, or null when it has none. */
	private Rect area(Item item, MapView mapView) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		return marker == null ? null : bounds(marker, mapView.toPixels(item.getPoint()));
	}

	private static Rect bounds(Drawable marker, Point p) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
		return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
	}
}
