/*
 * Draws the planned route's points in green and keeps at most one popup over a chosen route item.
 * The adapter gives both the item views and their points; size is 0 until an adapter is set.
 * addToMap and removeFromMap attach and detach the overlay, and removeFromMap also drops any
 * popup. showItem replaces the popup with the one for the given index and pans the map there. The
 * navigation listeners keep selectedIndex within 0 to size()-1 before they call showItem.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.veltebex.lthandmap.bussearch.RoutePopupAdapter;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.NaviInfo;

/**
 * 规划好的驾车路线：画出路线的点，并在选中的路口上方弹出它的说明
 */
public class RouteSelectPopup extends Overlay {

	private final NaviInfo info;
	private final Paint paint = RouteLineOverlay.linePaint(Color.rgb(0x43, 0xA0, 0x47));
	private RoutePopupAdapter adapter;
	private View popup;

	RouteSelectPopup(Context context, JniSmgRoute route, NaviInfo info) {
		this.info = info;
	}

	void setAdapter(RoutePopupAdapter adapter) {
		this.adapter = adapter;
	}

	int size() {
		return adapter == null ? 0 : adapter.getCount();
	}

	void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		if (popup != null) {
			mapView.removeView(popup);
			popup = null;
		}
		mapView.invalidate();
	}

	/** 在第 index 项的点上弹出它，并把地图移过去 */
	void showItem(MapView mapView, int index) {
		// Only one popup is kept: the previous view is removed before the new one is added.
		if (popup != null) {
			mapView.removeView(popup);
		}
		// Passing null as the recycled view makes the adapter build a new view each time.
		popup = adapter.getView(index, null, mapView);
		// Anchored bottom-centre at the item's point, so the popup sits just above it.
		mapView.addView(popup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				adapter.getPoint(index), MapView.LayoutParams.BOTTOM_CENTER));
		mapView.getController().animateTo(adapter.getPoint(index));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		RouteLineOverlay.drawLine(canvas, mapView, info.getPointInfo(), paint);
	}
}
