/*
 * Receives each GPS fix from the GPS module and passes it unchanged to the view's ScModule through
 * SetHardwareGpsInfo.
 */
package com.welnelio.elocal;

import com.veltebex.onlinenav.gpsmodule.GpsInfoReciever;
import com.veltebex.onlinenav.gpsmodule.JniGpsInfo;

/**
 * 把模拟 GPS 的定位交给导航模块
 */
class GpsInfoListener implements GpsInfoReciever {

	private final VeltebexHandmapView view;

	GpsInfoListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void getNewGpsInfo(JniGpsInfo newGpsInfo) {
		view.scModule.SetHardwareGpsInfo(newGpsInfo);
	}
}
