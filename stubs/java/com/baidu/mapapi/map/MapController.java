// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.centerLatE6 = point.getLatitudeE6();
		mapView.centerLonE6 = point.getLongitudeE6();
		mapView.invalidate();
	}

	/** The stand-in map jumps rather than glides. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Levels 3 to 19; returns the level set. */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Whether taps on the map reach the overlays. */
	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}
}
