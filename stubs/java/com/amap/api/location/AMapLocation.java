// Stand-in for the AMap SDK class com.amap.api.location.AMapLocation, written for this project.
// It does only what the project's callers need: an android Location with the province, city and
// city code of the place. LocationManagerProxy fills the names from android.location.Geocoder
// when it can; otherwise they stay null. The city code is never known here and stays null.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String province;
	String city;
	String cityCode;

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
