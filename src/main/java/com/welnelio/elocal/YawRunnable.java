/*
 * Takes the vehicle position from view.scModule, searches a route from there with
 * view.routePlanIndex, and posts the result to view.handler as YAW_COUNTED.
 */
package com.welnelio.elocal;

import com.veltebex.onlinenav.vpmodule.JniSmgVPCandidate;

/**
 * 偏航后从车辆当前位置按原方式重新计算路线
 */
class YawRunnable implements Runnable {

	private final VeltebexHandmapView view;

	YawRunnable(VeltebexHandmapView view) {
		this.view = view;
	}

	public void run() {
		JniSmgVPCandidate car = view.scModule.getCurrVehiclePosition();
		// With no vehicle position the search is skipped and null is posted, so the handler must
		// accept a null result.
		Object info = car == null ? null : PathCountRunnable.search(view.app, car.mPosition, view.routePlanIndex);
		view.handler.obtainMessage(HandmapHandler.YAW_COUNTED, info).sendToTarget();
	}
}
