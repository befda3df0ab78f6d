package com.veltebex.lthandmap.sns;

/** A coupon kept among the favourites; type "WIDGET" marks one shown on a widget. */
public class Coupon {
	String id, name, address, city, type;
	int lat, lng;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCityName() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public int getLongitude() {
		return lng;
	}

	public int getLatitude() {
		return lat;
	}

	public String getType() {
		return type;
	}
}
