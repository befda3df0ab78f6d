/*
 * Per-watch settings: the minimum gap between notifications in milliseconds and the time of the
 * last one.
 */
package com.renvelin.rocket.orientation;

class OrientationOptions {
	long mMinNotificationInterval;
	long mStartTime;

	public OrientationOptions(long interval) {
		mMinNotificationInterval = interval;
		mStartTime = System.currentTimeMillis();
	}
}
