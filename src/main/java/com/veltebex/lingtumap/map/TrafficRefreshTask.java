package com.veltebex.lingtumap.map;

import com.veltebex.lingtumap.constants.Constant;

import java.util.TimerTask;

/**
 * Every CURR_TRAFFIC_REFRESH: a new traffic timestamp makes the fetch threads take the shown tiles'
 * traffic again, and the map redraws to queue them.
 */
class TrafficRefreshTask extends TimerTask {

	private final GridMapLoad load;

	TrafficRefreshTask(GridMapLoad load) {
		this.load = load;
	}

	@Override
	public void run() {
		Constant.CURR_TRAFFIC_TIMESTAMP = System.currentTimeMillis();
		load.forceReload();
		load.map.postInvalidate();
	}
}
