package com.veltebex.lthandmap.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.veltebex.lthandmap.city.CityInfo;
import com.veltebex.lthandmap.city.CityListParser;
import com.veltebex.mapapi.GeoPoint;
import com.welnelio.elocal.R;

/** The city of res/xml/ltcitylist.xml whose bounds hold a point. */
public class GeoCityHelper {

	/**
	 * The city's name; for a point in no city (or none) null, or "" (any city) with orAnyCity.
	 */
	public static String getCityName(Context context, GeoPoint point, boolean orAnyCity) {
		if (point != null) {
			XmlResourceParser xml = context.getResources().getXml(R.xml.ltcitylist);
			CityListParser parser = new CityListParser(xml);
			xml.close();
			for (CityInfo city : parser.getCityList()) {
				if (point.getLongitudeE5() > city.minLongitude && point.getLongitudeE5() < city.maxLongitude
						&& point.getLatitudeE5() > city.minLatitude && point.getLatitudeE5() < city.maxLatitude) {
					return city.name;
				}
			}
		}
		return orAnyCity ? "" : null;
	}
}
