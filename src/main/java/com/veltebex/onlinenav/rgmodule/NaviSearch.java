package com.veltebex.onlinenav.rgmodule;

import android.util.Log;

import com.veltebex.lingtumap.net.NetRequestFunc;
import com.veltebex.mapapi.GeoPoint;

public class NaviSearch {
	private NaviSearch$Query mQuery;

	public NaviSearch(NaviSearch$Query query) {
		mQuery = query;
	}

	private String appendEndParameter(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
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
		// This must be the first parameter because it is the only one without a leading "&".
		// getUrl() therefore calls it first.
		builder.append("start=").append(mQuery.getStartPoint().getLongitudeE5()).append(",").append(mQuery.getStartPoint().getLatitudeE5());
		return builder.toString();
	}

	private String appendTransferDataPartly(String url) {
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		builder.append("&total=").append(mQuery.isGetDataPartly());
		return builder.toString();
	}

	private String appendWayPointsParameter(String url) {
		GeoPoint[] wayPoints = mQuery.getWayPoints();
		int wayPointsNum = wayPoints.length;
		// With no way points the "wp" parameter is left out. Two points give
		// "&wp=lo1,la1;lo2,la2", each pair longitude first and pairs separated by ";".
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

	/**
	 * Order matters only for the start parameter, which must come first. All later parameters
	 * begin with "&" and follow it.
	 */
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
		String result = NetRequestFunc.NetSyncRequestForString(url);
		// A null response gives a null NaviInfo. A malformed one gives whatever the parser
		// reached.
		return (result != null ? new SearchParser(this, result).parse() : null);
	}
}
