// Stand-in for the China Telecom (ctbri) Wi-Fi positioning library's WifiLocator, written for this
// project: CtbriWifiLocService gets the shared instance, asks it for the position and releases it.
// There is no Wi-Fi positioning engine behind it: it answers with the device's last network fix and
// the platform geocoder's address for it, in the keys CtLocation.fromMap reads.
package com.ct.bri.wifi.locate.impl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/** The position, or an IllegalStateException when the device has no network fix. */
	public Map<String, String> getLocation() throws IOException {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix == null) {
			throw new IllegalStateException("no wifi loc result in this wifi and cell.");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", "0");
		map.put("latitude", String.valueOf(fix.getLatitude()));
		map.put("longitude", String.valueOf(fix.getLongitude()));
		map.put("accuracy", String.valueOf(fix.getAccuracy()));
		map.put("time", String.valueOf(fix.getTime()));
		map.put("floor", "0");
		List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
		if (found != null && !found.isEmpty()) {
			Address a = found.get(0);
			map.put("country", a.getCountryName());
			map.put("country_code", a.getCountryCode());
			map.put("region", a.getAdminArea());
			map.put("city", a.getLocality());
			map.put("street", a.getFeatureName());
		}
		return map;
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
