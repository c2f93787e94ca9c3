/*
 * Map overlay whose markers are the items in mGeoList; createItem and size both read that list.
 * addItem and removeItem call populate after each change so the overlay rebuilds its markers.
 * Tapping a marker pans the map to it and shows a popup bitmap of the item's title, and tapping
 * elsewhere on the map hides the popup. The tapped index is kept in position so the popup's click
 * callback can log that item's title.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;

public class OverlayTap extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private MapView mapView;
	private MapController mapController;
	private Context mContext = null;
	/**
	 * One popup, made in the constructor, is reused for every marker tap.
	 */
	PopupOverlay pop = null;

	public OverlayTap(Drawable marker, Context context, MapView mMapView,
			MapController mMapController) {
		super(marker);
		mContext = context;
		mapView = mMapView;
		mapController = mMapController;
		pop = new PopupOverlay(mapView, new PopupClickListener() {

			@Override
			public void onClickedPopup() {
				DebugUtils.debug("hjtest  ", "clickpop");
				// Uses the index saved by the most recent onTap(int). It starts at 0, so the list
				// must not be empty when the popup is clicked.
				DebugUtils.syso(mGeoList.get(position).getTitle());
			}
		});
		// mGeoList is still empty here, so this sets up an overlay with no markers.
		populate();
	}

	private int position = 0;

	@Override
	public boolean onTap(int index) {
		super.onTap(index);
		mapController.animateTo(mGeoList.get(index).getPoint());
		// Saved before the popup is shown so that a click on the popup refers to this marker.
		position = index;
		Bitmap popbitmap = getViewBitmap(mGeoList.get(index).getTitle());
		pop.showPopup(popbitmap, mGeoList.get(index).getPoint(), 32);

		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		super.onTap(pt, mapView);
		if (pop != null) {
			// Any tap on the map closes the open popup.
			pop.hidePop();
		}
		return false;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	public void addItem(OverlayItem item) {
		mGeoList.add(item);
		populate();
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException when index is outside 0 to size - 1.
	 */
	public void removeItem(int index) {
		mGeoList.remove(index);
		populate();
	}


	/**
	 * Renders the popup layout off screen. UNSPECIFIED measure specs let the view take its natural
	 * size, layout places it at 0,0, and the drawing cache turns it into a bitmap.
	 */
	public Bitmap getViewBitmap(String text) { /* 将View转换为bitmap图片 */
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.mate_home_map_pop, null);
		TextView tvPop = (TextView) popView
				.findViewById(R.id.mate_home_map_pop_showPop);
		tvPop.setText(text);
		// The drawing cache must be enabled before buildDrawingCache, or getDrawingCache returns
		// no bitmap.
		popView.setDrawingCacheEnabled(true);
		popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popView.layout(0, 0, popView.getMeasuredWidth(),
				popView.getMeasuredHeight());
		popView.buildDrawingCache();
		return popView.getDrawingCache();
	}

}
