// Stand-in for the Baidu map SDK's map-view listener.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
	void onClickMapPoi(MapPoi mapPoi);

	void onMapMoveFinish();
}
