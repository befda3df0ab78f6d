/*
 * Runs off the UI thread: it picks the start point, calls search and posts the result, which may
 * be null, as PATH_COUNTED. HandmapHandler then shows the route or a failure toast. search builds
 * a NaviSearch query for the given route type and rejects a result that has no route or no points.
 * It stores an accepted result in the application.
 */
package com.welnelio.elocal;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.rgmodule.NaviInfo;
import com.veltebex.onlinenav.rgmodule.NaviSearch;

/**
 * 从起点（未设时为地图中心）到终点计算驾车路线，结果存入应用后通知界面
 */
class PathCountRunnable implements Runnable {

	private final VeltebexHandmapView view;
	private final int naviType;

	PathCountRunnable(VeltebexHandmapView view, int naviType) {
		this.view = view;
		this.naviType = naviType;
	}

	public void run() {
		// The map centre is read from this background thread whenever the application has no start
		// point.
		GeoPoint start = view.app.getStartPoint() != null ? view.app.getStartPoint() : view.mapView.getMapCenter();
		NaviInfo info = search(view.app, start, naviType);
		view.handler.obtainMessage(HandmapHandler.PATH_COUNTED, info).sendToTarget();
	}

	/** 路线存入应用（也交给 ScModule）；失败时返回 null */
	static NaviInfo search(VeltebexGlobalApplication app, GeoPoint start, int naviType) {
		NaviSearch.Query query = new NaviSearch.Query(start, app.getEndPoint());
		// naviType must be a value RouteCalculateType.valueOf accepts, such as the 0 to 3 plans
		// TopCheckedListener passes.
		query.setRouteCalculateType(NaviSearch.Query.RouteCalculateType.valueOf(naviType));
		NaviInfo info = new NaviSearch(query).searchNaviInfo();
		// When any check fails nothing is stored, so the application keeps its previous route.
		if (info == null || info.getSMGRoute() == null || info.getPointInfo() == null || info.getPointInfo().isEmpty()) {
			return null;
		}
		app.setNaviInfo(info);
		app.setSelectedList(info.getKpBody());
		app.setRoute(info.getSMGRoute());
		return info;
	}
}
