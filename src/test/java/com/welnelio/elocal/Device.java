package com.welnelio.elocal;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welnelio.elocal.server.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.BindException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the program runs on under Robolectric: the backend stand-in on this machine, the
 * permissions granted at install (target SDK 16), a network location fix and the platform
 * geocoder's answer for it. Classes using it declare @Config(shadows = Device.DeviceGeocoder.class).
 */
public final class Device {

	/** The platform geocoder, which knows the one place the device is at. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("广东省");
			address.setLocality("广州市");
			address.setSubLocality("天河区");
			address.setFeatureName("天河路");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return Arrays.asList(address);
		}
	}

	private Device() {
	}

	/** Starts the backend stand-in and readies the location services. */
	public static void start() throws Exception {
		try {
			BackendServer.start(8080);
		} catch (BindException e) {
			// a Robolectric sandbox of another graphics mode in this JVM already serves it
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Delivers a network fix in Tianhe, Guangzhou, to whoever listens. */
	public static void locate() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1325);
		fix.setLongitude(113.3270);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** Lets background tasks answer and the main looper run what they post. */
	public static void settle() throws InterruptedException {
		settleUntil(() -> false, 2);
	}

	/** Like settle, until done holds or the seconds have passed. */
	public static void settleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}
}
