package com.veltebex.lthandmap.bussearch;

import com.veltebex.onlinenav.rgmodule.NaviSearch;

/** A car route between the two points from the navigation server. */
class CalculateRouteTask extends Thread {

	private final BusEditActivity activity;

	CalculateRouteTask(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Object info = new NaviSearch(new NaviSearch.Query(activity.startPoint, activity.endPoint)).searchNaviInfo();
		activity.handler.obtainMessage(BusEditHandler.NAV, info).sendToTarget();
	}
}
