/*
 * Supplies a Baidu map overlay whose markers come from the public mGeoList. Tapping a marker
 * centres the map on it and shows a popup bitmap with the marker's title, and tapping elsewhere
 * hides the popup. ItemizedOverlay reads markers through size and createItem, so every change to
 * mGeoList must be followed by populate, as addItem and removeItem do. The tapped index is kept so
 * the popup's click listener can log that marker's title.
 */
package shouji.gexing.groups.plugin.mate.frontend.adapter;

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
import shouji.gexing.groups.plugin.mate.frontend.ui.SetPointActivity;

public class OverlayTap extends ItemizedOverlay<OverlayItem> {

	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private Context mContext = null;

	PopupOverlay pop = null;

	/**
	 * Index of the last tapped marker, read by the popup click listener.
	 */
	private int position = 0;

	/**
	 * A value of 2 means mContext is a SetPointActivity, whose isClick flag onTap clears.
	 */
	private int type;

	private MapView mapView;

	private MapController mapController;

	public OverlayTap(int type, Drawable marker, Context context, MapView mMapView, MapController mMapController) {
		super(marker);
		this.type = type;
		this.mContext = context;
		this.mapView = mMapView;
		this.mapController = mMapController;

		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup() {
				DebugUtils.debug("hjtest  ", "clickpop");
				DebugUtils.syso(mGeoList.get(position).getTitle());
			}
		});
		// Populates at once from the empty list, so the overlay is consistent before any item is
		// added.
		this.populate();
	}

	@Override
	protected boolean onTap(int index) {
		// 处理点击事件,显示气泡
		super.onTap(index);
		mapController.animateTo(mGeoList.get(index).getPoint());
		// Stored before the popup is shown, so a click on the popup refers to this marker.
		position = index;
		Bitmap popbitmap = getViewBitmap(this.mGeoList.get(index).getTitle());
		if (index == 0) {
			pop.showPopup(popbitmap, mGeoList.get(index).getPoint(), 75);
		} else {
			pop.showPopup(popbitmap, mGeoList.get(index).getPoint(), 75);
		}
		// The cast holds only when the creator passed type 2 together with a SetPointActivity
		// context.
		if (type == 2) {
			((SetPointActivity) mContext).isClick = false;
		}
		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		super.onTap(pt, mapView);
		// 点击其他位置，隐藏气泡
		if (pop != null) {
			pop.hidePop();
		}
		return false;
	}

	@Override
	protected OverlayItem createItem(int index) {
		return mGeoList.get(index);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	/**
	 * populate after the change keeps size and createItem in step with what the overlay draws.
	 */
	public void addItem(OverlayItem item) {
		mGeoList.add(item);
		this.populate();
	}

	public void removeItem(int index) {
		mGeoList.remove(index);
		this.populate();
	}

	// 将含有TextView的view转换成bitmap，以便在气泡中显示
	public Bitmap getViewBitmap(String text) {
		// The popup is built from a layout and rendered offscreen, since PopupOverlay shows a
		// bitmap rather than a view.
		View popView = LayoutInflater.from(mContext).inflate(R.layout.mate_home_map_pop, null);
		TextView tvPop = (TextView) popView.findViewById(R.id.mate_home_map_pop_showPop);
		tvPop.setText(text);
		popView.setDrawingCacheEnabled(true);
		// UNSPECIFIED lets the view take its natural size for the text, and layout at that size is
		// needed before the drawing cache can be built.
		popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popView.layout(0, 0, popView.getMeasuredWidth(), popView.getMeasuredHeight());

		popView.buildDrawingCache();
		// The drawing cache bitmap is returned directly rather than copied.
		Bitmap bitmap = popView.getDrawingCache();

		return bitmap;
	}
}
