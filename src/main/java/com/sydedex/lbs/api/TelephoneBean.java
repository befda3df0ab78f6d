/*
 * Creates one shared instance the first time it is asked for and keeps the device ID from that
 * first TelephonyManager; later arguments are ignored.
 */
package com.sydedex.lbs.api;

import android.telephony.TelephonyManager;

public class TelephoneBean {

	private static TelephoneBean instance = null;

	private static String deviceId = null;

	public static TelephoneBean getInstance(TelephonyManager telephonyManager) {
		if (instance == null) {
			instance = new TelephoneBean();
			deviceId = telephonyManager.getDeviceId();
		}
		return instance;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
