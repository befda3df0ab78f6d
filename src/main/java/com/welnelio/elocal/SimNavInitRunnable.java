/*
 * Runs StartSimNav off the UI thread, then posts SIM_NAV_READY; HandmapHandler then starts the
 * simulation thread or stops navigation.
 */
package com.welnelio.elocal;

/**
 * 在后台准备模拟导航，模拟线程由界面线程启动
 */
class SimNavInitRunnable implements Runnable {

	private final VeltebexHandmapView view;

	SimNavInitRunnable(VeltebexHandmapView view) {
		this.view = view;
	}

	public void run() {
		view.scModule.StartSimNav();
		view.handler.sendEmptyMessage(HandmapHandler.SIM_NAV_READY);
	}
}
