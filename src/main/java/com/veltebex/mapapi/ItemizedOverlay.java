/*
 * Subclasses supply items through size and createItem, and populate must be called to copy them
 * into mItemList; draw and onTap look only at that list. Each item is drawn with its own marker or
 * the default one, bottom centre on its point, and a tap focuses the topmost hit.
 */
package com.veltebex.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 由若干 OverlayItem 组成的叠加层：画出各项的图标，点中图标时取得焦点
 */
public abstract class ItemizedOverlay extends Overlay {

	/**
	 * Integer.MIN_VALUE means no focus; getFocus treats any negative index as none.
	 */
	protected int mFocusedItemIndex = Integer.MIN_VALUE;
	protected List mItemList = new ArrayList();
	private final Drawable mDefaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Moves the bounds so the drawable's bottom centre sits on the current left-top corner.
	 */
	public static Drawable boundCenterBottom(Drawable drawable) {
		Rect bounds = drawable.getBounds();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// E.g. bounds left 100, top 200 and a 20 by 30 drawable give new bounds 90,170 to 110,200.
		drawable.setBounds(bounds.left - w / 2, bounds.top - h, bounds.left - w / 2 + w, bounds.top);
		return drawable;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItemList.clear();
		for (int i = 0; i < size(); i++) {
			mItemList.add(createItem(i));
		}
		// Focus is cleared because the old index may now point at a different item.
		mFocusedItemIndex = Integer.MIN_VALUE;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.mMarker != null ? item.mMarker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		for (int i = 0; i < mItemList.size(); i++) {
			OverlayItem item = (OverlayItem) mItemList.get(i);
			Drawable marker = markerOf(item);
			if (marker != null) {
				mapView.getProjection().toPixels(item.getPoint(), point);
				// Bounds are reset on every item, since items may share one marker object.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				drawAt(canvas, marker, point.x, point.y, shadow);
			}
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The last drawn item whose marker covers the tap takes the focus and gets onTap(index).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, new Point());
		Point point = new Point();
		// Walks backwards: later items are drawn over earlier ones, so the topmost hit wins.
		for (int i = mItemList.size() - 1; i >= 0; i--) {
			OverlayItem item = (OverlayItem) mItemList.get(i);
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			mapView.getProjection().toPixels(item.getPoint(), point);
			int w = marker.getIntrinsicWidth();
			// The box the marker covers with its bottom centre on the point, e.g. point 50,80 and
			// a 20 by 30 marker give 40,50 to 60,80.
			Rect hit = new Rect(point.x - w / 2, point.y - marker.getIntrinsicHeight(), point.x - w / 2 + w, point.y);
			if (hit.contains(tap.x, tap.y)) {
				mFocusedItemIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	public OverlayItem getFocus() {
		return mFocusedItemIndex < 0 ? null : (OverlayItem) mItemList.get(mFocusedItemIndex);
	}

	public void setFocus(OverlayItem item) {
		// An item not in the list gives indexOf -1, which getFocus also reads as no focus.
		mFocusedItemIndex = item == null ? Integer.MIN_VALUE : mItemList.indexOf(item);
	}

	public void setLastFocusedIndex(int index) {
		mFocusedItemIndex = index;
	}
}
