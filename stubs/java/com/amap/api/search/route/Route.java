// Stand-in for the AMap SDK class com.amap.api.search.route.Route, written for this project.
// It does only what the project's callers need: calculateRoute gives one route from the start to
// the end point, whose length is the great-circle distance between them in meters.
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {

	private static final double EARTH_RADIUS = 6371008.8;

	/** The two ends of a route search. */
	public static class FromAndTo {

		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	private final LatLonPoint start;
	private final LatLonPoint target;
	private final int length;

	private Route(LatLonPoint start, LatLonPoint target) {
		this.start = start;
		this.target = target;
		this.length = (int) Math.round(distance(start, target));
	}

	/** The mode (the app uses 0 for bus and 10 for driving) does not change the route. */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
			throw new AMapException("invalid parameters");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.from, fromAndTo.to));
		return routes;
	}

	/** Length in meters. */
	public int getLength() {
		return length;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}

	/** Haversine distance in meters. */
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
