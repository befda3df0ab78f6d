// Stand-in for the China Telecom (ctbri) Wi-Fi positioning library's WifiLocator, written for this
// project: CtbriWifiLocService gets the shared instance and releases it. There is no positioning
// engine behind it, so it holds nothing but the application Context.
package com.ct.bri.wifi.locate.impl;

import android.content.Context;

public class WifiLocator {

	private static WifiLocator sInstance;

	private Context mContext;

	private WifiLocator(Context context) {
		mContext = context;
	}

	public static synchronized WifiLocator getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WifiLocator(context == null ? null : context.getApplicationContext());
		}
		return sInstance;
	}

	/** Drops the shared instance; the next getInstance makes a new one. */
	public void release() {
		synchronized (WifiLocator.class) {
			if (sInstance == this) {
				sInstance = null;
			}
			mContext = null;
		}
	}
}
