package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;

import java.util.Iterator;
import java.util.Vector;

public class NaviSearch$Query {
	private GeoPoint mStart = null;
	private GeoPoint mEnd = null;
	private Vector mWayPoints = new Vector();
	/**
	 * Defaults are recommended routing, no event types requested and "total=0".
	 */
	private NaviSearch$Query$RouteCalculateType mRouteCalculateType = NaviSearch$Query$RouteCalculateType.ROUTE_CALCULATE_TYPE_RECOMMENDED;
	private int mRequestEventType = 0;
	private int mGetDataPartly = 0;

	public NaviSearch$Query() {
	}

	public NaviSearch$Query(GeoPoint startPoint, GeoPoint endPoint) {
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

	public NaviSearch$Query$RouteCalculateType getRouteCalculateType() {
		return mRouteCalculateType;
	}

	public GeoPoint getStartPoint() {
		return mStart;
	}

	/**
	 * Returns a fresh array, so changing it does not change the query's way points.
	 */
	public GeoPoint[] getWayPoints() {
		int nSize = mWayPoints.size();
		GeoPoint[] wayPoints = new GeoPoint[nSize];
		for (int i = 0; i < nSize; i++) {
			wayPoints[i] = ((GeoPoint) mWayPoints.elementAt(i));
		}
		return wayPoints;
	}

	/**
	 * mRequestEventType is a bit mask sent as "et": 1 key points, 2 guide points, 4 route points,
	 * 8 rarefied route points, 16 route segments. Requesting key points and route segments sends
	 * 17.
	 */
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

	/**
	 * Removes every way point equal to the given one. Matches are collected first so the Vector is
	 * not changed while it is being iterated. Each remove() call takes out one equal occurrence.
	 */
	public void removeWayPoint(GeoPoint point) {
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

	/**
	 * Stored as 0 or 1 because it is sent as an integer in "total".
	 */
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
			// -3 is the complement of 2, so this clears only the guide points bit. The other
			// setters clear their own bit the same way.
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

	public void setRouteCalculateType(NaviSearch$Query$RouteCalculateType type) {
		mRouteCalculateType = type;
	}

	public void setStartPoint(GeoPoint point) {
		mStart = point;
	}
}
