package com.welnelio.elocal.view;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.welnelio.elocal.R;

/**
 * Draws one route result on the map: a start marker (icon_map_start) and an end marker
 * (icon_map_end), and moves the camera so both show. The map has no polyline, so the way between
 * them is not drawn.
 */
public class RouteOverlay {

	private Activity mActivity;
	private AMap mAMap;
	private Route mRoute;

	public RouteOverlay(Activity activity, AMap aMap, Route route) {
		mActivity = activity;
		mAMap = aMap;
		mRoute = route;
	}

	/**
	 * Adds the start and end markers and fits the camera to them. Does nothing without a map or a
	 * route; an end the route lacks gets no marker.
	 */
	public void addMarkerLine() {
		if (mAMap == null || mRoute == null) {
			return;
		}
		LatLng start = toLatLng(mRoute.getStartPos());
		LatLng end = toLatLng(mRoute.getTargetPos());

		if (start != null) {
			mAMap.addMarker(new MarkerOptions()
					.position(start)
					.title("起点")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_start)));
		}
		if (end != null) {
			mAMap.addMarker(new MarkerOptions()
					.position(end)
					.title("终点")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_end)));
		}

		if (start != null && end != null) {
			// Both ends in view, with a margin of 50 dp for the marker icons.
			LatLngBounds bounds = new LatLngBounds.Builder().include(start)
					.include(end).build();
			int padding = (int) (50 * mActivity.getResources()
					.getDisplayMetrics().density);
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					padding));
		} else if (start != null || end != null) {
			mAMap.moveCamera(CameraUpdateFactory
					.changeLatLng(start != null ? start : end));
		}
	}

	private static LatLng toLatLng(LatLonPoint point) {
		if (point == null) {
			return null;
		}
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
