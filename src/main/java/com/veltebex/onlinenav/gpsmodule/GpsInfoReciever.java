package com.veltebex.onlinenav.gpsmodule;

/**
 * This interface is for the simulator to pass the Gps info to the UI layer.
 *
 */
public interface GpsInfoReciever {
	/**
	 * Called on the simulator's GPS thread, not the UI thread; hand off before touching views.
	 */
	void getNewGpsInfo(JniGpsInfo newGpsInfo);
}
