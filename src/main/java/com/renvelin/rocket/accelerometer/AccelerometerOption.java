/*
 * Per-watch state: the minimum gap between callbacks and the time of the last one.
 */
package com.renvelin.rocket.accelerometer;

class AccelerometerOption {
	
	long mMinNotificationInterval;
	
	long mStartTime;
	
	public AccelerometerOption(long intervaltime) {
		super();
		this.mMinNotificationInterval = intervaltime;
		mStartTime = System.currentTimeMillis();
	}

}
