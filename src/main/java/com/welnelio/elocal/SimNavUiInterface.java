/*
 * Navigation-engine callbacks that post empty messages, so that HandmapHandler does the UI work. A
 * vehicle move posts VEHICLE_MOVED and a guidance change posts GUIDANCE_CHANGED.
 * RealNavUiInterface overrides the two empty callbacks.
 */
package com.welnelio.elocal;

import com.veltebex.onlinenav.sc.UIInterface;

/**
 * 模拟导航中车位和引导信息的变化交给界面线程；模拟导航不报偏航和结束
 */
class SimNavUiInterface implements UIInterface {

	final VeltebexHandmapView view;

	SimNavUiInterface(VeltebexHandmapView view) {
		this.view = view;
	}

	public void getVehiclePosChangedMsg() {
		view.handler.sendEmptyMessage(HandmapHandler.VEHICLE_MOVED);
	}

	public void getAwayRouteMsg() {
	}

	public void getNavEndMsg() {
	}

	public void getNavDrawInfoChangedMsg() {
		view.handler.sendEmptyMessage(HandmapHandler.GUIDANCE_CHANGED);
	}
}
