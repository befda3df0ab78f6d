package com.ct.bri.wifi.service;

import android.os.IBinder;

import java.util.Map;

/**
 * What a client bound to CtbriWifiLocService calls: the current position as the map
 * CtLocation.fromMap reads, or a map with only "error".
 */
public interface WifiLocBinderApi extends IBinder {
	Map<String, String> getLocation();
}
