/*
 * Map overlay that shows the MyOverlayItem markers kept in mGeoList and handles taps on them. The
 * base ItemizedOverlay reads items through size and createItem, so every change to the list goes
 * through addItem or removeItem, which call populate to rebuild it. Tapping a marker centres the
 * map on it and opens VisitListActivity for the item's user. Tapping elsewhere hides the popup.
 * Both tap paths cast the context to VisitActivity and clear its isClick flag. getViewBitmap
 * renders a popup layout with a message into a bitmap.
 */
package shouji.gexing.groups.plugin.visit.frontend.adapter;

import android.content.Context;
import android.content.Intent;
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
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitActivity;
import shouji.gexing.groups.plugin.visit.frontend.ui.VisitListActivity;
import shouji.gexing.groups.plugin.visit.service.bean.MyOverlayItem;

public class OverlayTap extends ItemizedOverlay<OverlayItem> {
	public List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();
	private Context mContext = null;
	PopupOverlay pop = null;
	/**
	 * Index of the last tapped marker; the popup click listener looks up its title with it.
	 */
	private int position = 0;
	private MapView mapView;
	private MapController mapController;

	public OverlayTap(Drawable marker, Context context, MapView mMapView,
			MapController mMapController) {
		super(marker);
		this.mContext = context;
		this.mapView = mMapView;
		this.mapController = mMapController;

		pop = new PopupOverlay(this.mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup() {
				DebugUtils.debug("hjtest  ", "clickpop");
				DebugUtils.syso(mGeoList.get(position)
						.getTitle());
			}
		});
		// Called once at construction so the base class sees the current, possibly empty, list.
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		super.onTap(index);
		final MyOverlayItem overlayItem = mGeoList.get(index);
		mapController.animateTo(overlayItem.getPoint());
		position = index;
		// The list is opened only when the item has a user, since its tid is passed as the "tid"
		// extra.
		if (overlayItem != null && overlayItem.getUser() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, VisitListActivity.class);
			intent.putExtra("tid", overlayItem.getUser().getTid());
			mContext.startActivity(intent);
		}
		((VisitActivity) mContext).isClick = false;
		// Returning true marks the marker tap as handled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		super.onTap(pt, mapView);
		if (pop != null) {
			pop.hidePop();
			((VisitActivity) mContext).isClick = false;
		}
		// Returns false so the tap is not reported as handled after the popup is hidden.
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

	public void addItem(MyOverlayItem item) {
		mGeoList.add(item);
		populate();
	}

	public void removeItem(int index) {
		mGeoList.remove(index);
		populate();
	}

	public Bitmap getViewBitmap(String msg) {
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.visit_mapoverlay_pop, null);
		TextView tvPop = (TextView) popView
				.findViewById(R.id.visit_mapoverlay_pop_showPop);
		tvPop.setText(msg);
		popView.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the view take its natural size. It must then be laid out at that
		// size before the drawing cache can be built.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		popView.measure(widthSpec, heightSpec);
		popView.layout(0, 0, popView.getMeasuredWidth(),
				popView.getMeasuredHeight());
		popView.buildDrawingCache();
		return popView.getDrawingCache();
	}


}
