/*
 * Builds a route-search query string from a Query's start, end, waypoints, route type,
 * requested-event flags and partial-data flag, sends it as a network request, and hands any
 * response text to SearchParser to produce a NaviInfo. Query is a mutable holder the caller fills
 * before calling searchNaviInfo, and NaviSearch reads it only while building the URL, so edits to
 * the same Query affect the next search. Each append helper takes the string built so far and
 * returns a longer one, and getUrl chains them in a fixed order.
 */
package com.veltebex.onlinenav.rgmodule;

import android.util.Log;

import com.veltebex.lingtumap.net.NetRequestFunc;
import com.veltebex.mapapi.GeoPoint;

import java.util.Iterator;
import java.util.Vector;

public class NaviSearch {
	private Query mQuery;

	public NaviSearch(Query query) {
		mQuery = query;
	}

	private String appendEndParameter(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		// Coordinates are written longitude first, then latitude, in their E5 integer form, so an
		// end point with longitude 11639123 and latitude 3990456 adds "&end=11639123,3990456".
		builder.append("&end=").append(mQuery.getEndPoint().getLongitudeE5()).append(",").append(mQuery.getEndPoint().getLatitudeE5());
		return builder.toString();
	}

	private String appendRequestEventsParameter(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		builder.append("&et=").append(mQuery.getRequestEventType());
		return builder.toString();
	}

	private String appendRouteCalculateType(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		builder.append("&type=").append(mQuery.getRouteCalculateType().value());
		return builder.toString();
	}

	private String appendStartParameter(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		// Unlike the other parameters this one has no leading "&", because getUrl applies it
		// first, to an empty string; placing it later in the chain would run it into the previous
		// parameter.
		builder.append("start=").append(mQuery.getStartPoint().getLongitudeE5()).append(",").append(mQuery.getStartPoint().getLatitudeE5());
		return builder.toString();
	}

	private String appendTransferDataPartly(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		// Sends the 0 or 1 stored by setGetDataPartly, not the word true or false.
		builder.append("&total=").append(mQuery.isGetDataPartly());
		return builder.toString();
	}

	private String appendWayPointsParameter(String url) {
		GeoPoint[] wayPoints = mQuery.getWayPoints();
		int wayPointsNum = wayPoints.length;
		// With no waypoints the parameter is left out entirely; otherwise the points are joined
		// with ";", so two points give "&wp=lo0,la0;lo1,la1".
		if (wayPointsNum != 0) {
			StringBuffer buffer = new StringBuffer(url);
			buffer.append("&wp=" + wayPoints[0].getLongitudeE5() + "," + wayPoints[0].getLatitudeE5());
			for (int i = 1; i < wayPointsNum; i++) {
				buffer.append(";" + wayPoints[i].getLongitudeE5() + "," + wayPoints[i].getLatitudeE5());
			}
			return new String(buffer);
		}
		return url;
	}

	private String getUrl() {
		String url = "";
		url = appendStartParameter(url);
		url = appendEndParameter(url);
		url = appendWayPointsParameter(url);
		url = appendRouteCalculateType(url);
		url = appendRequestEventsParameter(url);
		url = appendTransferDataPartly(url);
		Log.i("myLog", "http://navi.example:8092/OnlineNav?" + url);
		return "http://navi.example:8092/OnlineNav?" + url;
	}

	public NaviInfo searchNaviInfo() {
		String url = getUrl();
		// A null response text yields null; any non-null text, even malformed, is parsed and may
		// come back as a partly filled NaviInfo.
		String result = NetRequestFunc.NetSyncRequestForString(url);
		return (result != null ? new SearchParser(this, result).parse() : null);
	}

	/**
	 * Mutable search parameters whose defaults are no start or end point, no waypoints, the
	 * recommended route type, no requested events and a partial-data flag of 0.
	 */
	public static class Query {
		private GeoPoint mStart = null;
		private GeoPoint mEnd = null;
		private Vector mWayPoints = new Vector();
		private RouteCalculateType mRouteCalculateType = RouteCalculateType.ROUTE_CALCULATE_TYPE_RECOMMENDED;
		/**
		 * Bit set of requested event kinds: 1 key points, 2 guide points, 4 route points, 8
		 * rarefied route points, 16 route segments, as tested by the has methods and changed by
		 * the set methods.
		 */
		private int mRequestEventType = 0;
		private int mGetDataPartly = 0;

		public Query() {
		}

		public Query(GeoPoint startPoint, GeoPoint endPoint) {
			mStart = startPoint;
			mEnd = endPoint;
		}

		public void addWayPoint(GeoPoint point) {
			mWayPoints.add(point);
		}

		public GeoPoint getEndPoint() {
			return mEnd;
		}

		int getRequestEventType() {
			return mRequestEventType;
		}

		public RouteCalculateType getRouteCalculateType() {
			return mRouteCalculateType;
		}

		public GeoPoint getStartPoint() {
			return mStart;
		}

		public GeoPoint[] getWayPoints() {
			// Copies the points into a new array, so replacing entries in the returned array
			// leaves the stored waypoints unchanged.
			int nSize = mWayPoints.size();
			GeoPoint[] wayPoints = new GeoPoint[nSize];
			for (int i = 0; i < nSize; i++) {
				wayPoints[i] = ((GeoPoint) mWayPoints.elementAt(i));
			}
			return wayPoints;
		}

		public boolean hasRequestGuidePoints() {
			return ((mRequestEventType & 0x2) != 0);
		}

		public boolean hasRequestKeyPoints() {
			return ((mRequestEventType & 0x1) != 0);
		}

		public boolean hasRequestRarefiedRoutePoints() {
			return ((mRequestEventType & 0x8) != 0);
		}

		public boolean hasRequestRoutePoints() {
			return ((mRequestEventType & 0x4) != 0);
		}

		public boolean hasRequestRouteSegs() {
			return ((mRequestEventType & 0x10) != 0);
		}

		public int isGetDataPartly() {
			return mGetDataPartly;
		}

		public void removeWayPoint(GeoPoint point) {
			// Matches are collected first and removed in a second pass, so the Vector is not
			// changed while its iterator is in use; every waypoint equal to point is removed, and
			// an absent point leaves the list as it was.
			Vector deleteVec = new Vector();
			Iterator it = mWayPoints.iterator();
			while (it.hasNext()) {
				GeoPoint existPoint = (GeoPoint) it.next();
				if (existPoint.equals(point)) {
					deleteVec.add(existPoint);
				}
			}
			it = deleteVec.iterator();
			while (it.hasNext()) {
				GeoPoint deletePoint = (GeoPoint) it.next();
				mWayPoints.remove(deletePoint);
			}
		}

		public void setEndPoint(GeoPoint point) {
			mEnd = point;
		}

		public void setGetDataPartly(boolean isGetPartly) {
			if (isGetPartly) {
				mGetDataPartly = 1;
			} else {
				mGetDataPartly = 0;
			}
		}

		public void setRequestGuidePoints(boolean isRequest) {
			if (isRequest) {
				mRequestEventType |= 2;
			} else {
				// Clearing masks with the complement of the flag, since -3 is ~2 in two's
				// complement, so only that bit is dropped and other requests stay; for example 7
				// becomes 5.
				mRequestEventType &= -3;
			}
		}

		public void setRequestKeyPoint(boolean isRequest) {
			if (isRequest) {
				mRequestEventType |= 1;
			} else {
				mRequestEventType &= -2;
			}
		}

		public void setRequestRarefiedRoutePoints(boolean isRequest) {
			if (isRequest) {
				mRequestEventType |= 8;
			} else {
				mRequestEventType &= -9;
			}
		}

		public void setRequestRoutePoints(boolean isRequest) {
			if (isRequest) {
				mRequestEventType |= 4;
			} else {
				mRequestEventType &= -5;
			}
		}

		public void setRequestRouteSegs(boolean isRequest) {
			if (isRequest) {
				mRequestEventType |= 16;
			} else {
				mRequestEventType &= -17;
			}
		}

		public void setRouteCalculateType(RouteCalculateType type) {
			mRouteCalculateType = type;
		}

		public void setStartPoint(GeoPoint point) {
			mStart = point;
		}

		public enum RouteCalculateType {
			/**
			 * Each constant carries the number sent as the type parameter; the default recommended
			 * type sends 3.
			 */
			ROUTE_CALCULATE_TYPE_RECOMMENDED(3), ROUTE_CALCULATE_TYPE_SHORTEST(0), ROUTE_CALCULATE_TYPE_MORE_HIGHWAY(1), ROUTE_CALCULATE_TYPE_LESS_FEE(2);

			private int value = 0xFFFFFFF;

			private RouteCalculateType(int id) {
				value = id;
			}

			/**
			 * Maps a wire number back to its constant; any number other than 0 to 3 yields null.
			 */
			public static RouteCalculateType valueOf(int id) {
				RouteCalculateType result = null;
				switch (id) {
				case 0:
					result = ROUTE_CALCULATE_TYPE_SHORTEST;
					break;
				case 1:
					result = ROUTE_CALCULATE_TYPE_MORE_HIGHWAY;
					break;
				case 2:
					result = ROUTE_CALCULATE_TYPE_LESS_FEE;
					break;
				case 3:
					result = ROUTE_CALCULATE_TYPE_RECOMMENDED;
					break;
				}
				return result;
			}

			public int value() {
				return value;
			}
		}
	}
}
