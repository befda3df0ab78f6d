// Stand-in for the AMap SDK class com.amap.api.location.LocationManagerProxy, written for this
// project. It does only what the project's callers need: it registers with Android's own
// LocationManager (network provider, and gps when enabled, whichever the device has) and hands
// each fix on as an AMapLocation, with province and city looked up by android.location.Geocoder
// off the caller's thread when a geocoder is present. Callbacks run on the Looper of the thread
// that asked for updates (the main Looper if it has none).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, Forwarder> forwarders = new HashMap<AMapLocationListener, Forwarder>();
	private final ExecutorService geocoding = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LocationManagerProxy-geocoder");
			t.setDaemon(true);
			return t;
		}
	});
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new LocationManagerProxy(app != null ? app : context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * "lbs" asks for the network provider, plus gps when setGpsEnable(true) was called; any other
	 * name is used as an Android provider name. Providers the device lacks or the app may not use
	 * are skipped.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if (listener == null || manager == null) {
			return;
		}
		removeUpdates(listener);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		Forwarder f = new Forwarder(listener, new Handler(looper));
		synchronized (forwarders) {
			forwarders.put(listener, f);
		}
		if ("lbs".equals(provider)) {
			register(LocationManager.NETWORK_PROVIDER, minTime, minDistance, f, looper);
			if (gpsEnable) {
				register(LocationManager.GPS_PROVIDER, minTime, minDistance, f, looper);
			}
		} else {
			register(provider, minTime, minDistance, f, looper);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Forwarder f;
		synchronized (forwarders) {
			f = forwarders.remove(listener);
		}
		if (f != null && manager != null) {
			try {
				manager.removeUpdates(f);
			} catch (RuntimeException e) {
				// Nothing was registered.
			}
		}
	}

	private void register(String provider, long minTime, float minDistance, Forwarder f, Looper looper) {
		try {
			List<String> all = manager.getAllProviders();
			if (all != null && !all.contains(provider)) {
				return;
			}
			manager.requestLocationUpdates(provider, minTime, minDistance, f, looper);
		} catch (SecurityException e) {
			// No location permission for this provider.
		} catch (IllegalArgumentException e) {
			// No such provider.
		}
	}

	private boolean registered(Forwarder f) {
		synchronized (forwarders) {
			return forwarders.get(f.listener) == f;
		}
	}

	private void fillPlace(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				location.province = a.getAdminArea();
				location.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
			}
		} catch (Exception e) {
			// Left without names.
		}
	}

	private final class Forwarder implements LocationListener {

		final AMapLocationListener listener;
		final Handler handler;

		Forwarder(AMapLocationListener listener, Handler handler) {
			this.listener = listener;
			this.handler = handler;
		}

		@Override
		public void onLocationChanged(Location location) {
			final AMapLocation fix = new AMapLocation(location);
			geocoding.execute(new Runnable() {
				@Override
				public void run() {
					fillPlace(fix);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (registered(Forwarder.this)) {
								listener.onLocationChanged(fix);
							}
						}
					});
				}
			});
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
