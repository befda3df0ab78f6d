package com.renvelin.ads.csdata;

import android.os.Bundle;

import com.veltebex.mapapi.GeoPoint;

/**
 * Reads the points of a coupon or an ad: "lat,lng;lat,lng;..." in 1/100000 degree, as str_latlnt
 * carries them. Anything but pairs of whole numbers gives null.
 */
public class PointParser {

	public static GeoPoint[] parsePoints(String text) {
		if (text == null) {
			return null;
		}
		String[] pairs = text.split(";");
		GeoPoint[] points = new GeoPoint[pairs.length];
		try {
			for (int i = 0; i < pairs.length; i++) {
				String[] latLng = pairs[i].split(",");
				if (latLng.length != 2) {
					return null;
				}
				points[i] = new GeoPoint(Integer.parseInt(latLng[0].trim()), Integer.parseInt(latLng[1].trim()));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return points;
	}

	public static GeoPoint[] parseBundle(Bundle item) {
		return item == null ? null : parsePoints(item.getString("str_latlnt"));
	}
}
