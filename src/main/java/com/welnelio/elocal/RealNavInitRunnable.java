/*
 * Starts real navigation off the UI thread, then posts REAL_NAV_READY so that HandmapHandler
 * dismisses the progress dialog.
 */
package com.welnelio.elocal;

/**
 * 在后台开始实时导航
 */
class RealNavInitRunnable implements Runnable {

	private final VeltebexHandmapView view;

	RealNavInitRunnable(VeltebexHandmapView view) {
		this.view = view;
	}

	public void run() {
		view.scModule.StartRealNav();
		view.handler.sendEmptyMessage(HandmapHandler.REAL_NAV_READY);
	}
}
