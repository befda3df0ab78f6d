// Stand-in for the AMap SDK class com.amap.api.search.geocoder.Geocoder, written for this project.
// It does only what the project's callers need: reverse geocoding, handed on to Android's own
// android.location.Geocoder. With no geocoder on the device the list is empty.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Geocoder {

	private final Context context;

	public Geocoder(Context context) {
		this.context = context;
	}

	/** Blocks while Android looks the place up, so callers run it off the main thread. */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws AMapException {
		if (!android.location.Geocoder.isPresent()) {
			return new ArrayList<Address>();
		}
		try {
			List<Address> found = new android.location.Geocoder(context).getFromLocation(latitude, longitude,
					maxResults);
			return found != null ? found : new ArrayList<Address>();
		} catch (IOException e) {
			throw new AMapException(e.getMessage() != null ? e.getMessage() : "geocoder unavailable");
		} catch (IllegalArgumentException e) {
			throw new AMapException(e.getMessage() != null ? e.getMessage() : "invalid parameters");
		}
	}
}
