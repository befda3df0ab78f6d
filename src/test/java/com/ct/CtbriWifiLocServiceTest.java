/*
 * Binds CtbriWifiLocService under Robolectric and reads the map its binder returns twice: first
 * before Device has a position, then after Device.locate. CtLocation.fromMap must turn the first
 * map into an IllegalArgumentException that carries the map's error text. It must turn the second
 * map into a provider, coordinates, a city and error code 0.
 */
package com.ct;

import android.content.Intent;

import com.ct.bri.wifi.service.CtbriWifiLocService;
import com.ct.bri.wifi.service.WifiLocBinderApi;
import com.ct.location.CtLocation;
import com.welnelio.elocal.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class CtbriWifiLocServiceTest {

	@Test
	public void boundServiceAnswersThePositionAndCtLocationParsesIt() throws Exception {
		Device.start();
		Intent intent = new Intent("com.ct.bri.wifi.service.CtbriWifiLocService");
		ServiceController<CtbriWifiLocService> service = Robolectric.buildService(CtbriWifiLocService.class, intent).create();
		WifiLocBinderApi binder = (WifiLocBinderApi) service.get().onBind(intent);

		// No position exists yet, so the answer holds only an error entry whose text starts with
		// the exception's type.
		Map<String, String> none = binder.getLocation();
		assertTrue(none.get("error").startsWith("[Type: java.lang.IllegalStateException]"));
		try {
			// fromMap rejects a map that carries an error, and it reuses that error text as the
			// exception message.
			CtLocation.fromMap(none);
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals(none.get("error"), expected.getMessage());
		}

		Device.locate();
		CtLocation location = CtLocation.fromMap(binder.getLocation());
		assertEquals("ctbri_wifi", location.getProvider());
		// Coordinates are compared within 1e-4 degrees, because fromMap parses them from the map's
		// string values.
		assertEquals(23.1325, location.getLatitude(), 1e-4);
		assertEquals(113.3270, location.getLongitude(), 1e-4);
		assertEquals("广州市", location.city);
		assertEquals(0, location.errorCode);
		// Mirrors the onBind at the start of the test.
		service.get().onUnbind(intent);
	}
}
