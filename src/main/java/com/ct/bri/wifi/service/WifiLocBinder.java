/*
 * Hands a bound client the service's current location map; an exception from the locator comes
 * back as the service's error map instead.
 */
package com.ct.bri.wifi.service;

import android.os.Binder;

import java.util.Map;

public class WifiLocBinder extends Binder implements WifiLocBinderApi {
	private final CtbriWifiLocService service;

	public WifiLocBinder(CtbriWifiLocService service) {
		this.service = service;
	}

	@Override
	public Map<String, String> getLocation() {
		try {
			return service.locator.getLocation();
		} catch (Exception e) {
			return service.errorToMap(e);
		}
	}
}
