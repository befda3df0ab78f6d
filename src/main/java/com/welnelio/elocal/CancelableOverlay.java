/*
 * An implementer stops, inside cancel(), whatever it started on press; the method takes no
 * arguments and returns nothing.
 */
package com.welnelio.elocal;

/**
 * 抬起手指时被取消的地图覆盖物
 */
interface CancelableOverlay {

	void cancel();
}
