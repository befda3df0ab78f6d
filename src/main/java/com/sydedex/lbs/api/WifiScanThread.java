/*
 * Starts one Wi-Fi scan on its own thread through APS.getWifiManager().
 */
package com.sydedex.lbs.api;

public class WifiScanThread extends Thread {

	WifiScanThread() {
	}

	WifiScanThread(APS aps) {
	}

	@Override
	public final void run() {

		APS.getWifiManager().startScan();
	}

}
