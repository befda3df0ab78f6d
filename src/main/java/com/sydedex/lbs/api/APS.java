package com.sydedex.lbs.api;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The positioning client's Wi-Fi side; its scan thread asks this WifiManager for scans.
 */
public class APS {
	private static WifiManager wifiManager;

	public APS(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	static WifiManager getWifiManager() {
		return wifiManager;
	}
}
