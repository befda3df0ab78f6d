/*
 * Builds an Android Location from a map of string values returned by a location service, and adds
 * address, floor, map and error fields as public members. fromMap is the only factory: it checks
 * the map, parses the numeric strings into the base Location's latitude, longitude, accuracy and
 * time, and copies the rest as strings. distanceTo and timeDifference then compare two such
 * objects by position and by recorded time.
 */
package com.ct.location;

import android.location.Location;

import java.io.Serializable;
import java.util.Map;

/**
 * 获取服务端传送回来的服务详细信息
 */
public class CtLocation extends Location implements Serializable{

	/**
	 * Provider name given to every object that fromMap builds; the constructor's parameter of the
	 * same name shadows it, so direct construction uses the caller's string instead.
	 */
	private static String provider = "ctbri_wifi";

	
	public String city;
	public String street;
	public String country;
	public String region;
	public String countryCode;
	public String mapRange;
	public String mapName;
	public String mapUrl;
	
	public Integer floor;
	public int errorCode;
	public String specialInfo = "";


	
	
	public CtLocation(final String provider) {
		super(provider);
	}

	@Override
	public boolean hasAccuracy() {
		return super.hasAccuracy();
	}

	@Override
	public float getAccuracy() {
		return super.getAccuracy();
	}

	@Override
	public double getLatitude() {
		return super.getLatitude();
	}

	@Override
	public double getLongitude() {
		return super.getLongitude();
	}

	/**
	 * 把角度转换成弧度做计算
	 */
	private double toRadians(double d) {
		return d * Math.PI / 180;
	}

	/**
	 * 计算两个经纬度之间的距离
	 */
	private double calcDistance(double newLatitude, double newLongitude,
			double lastLatitude, double lastLongitude) {
		double EARTH_RADIUS = 6378137.0;
		double radLat1 = toRadians(newLatitude);
		double radLat2 = toRadians(lastLatitude);
		double a = radLat1 - radLat2;
		double b = toRadians(newLongitude) - toRadians(lastLongitude);
		// Haversine formula on a sphere of radius EARTH_RADIUS, giving metres; for two points one
		// degree of latitude apart on the same meridian, a is 0.017453 rad, b is 0, and s becomes
		// a, about 111319 m after scaling.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}

	/**
	 * 把MAP形式的结果转换成ctLocation
	 */
	public static CtLocation fromMap(final Map serviceResult) {
		try {
			if (serviceResult == null) {
				throw new IllegalArgumentException("service null error");
			}
			if ((String) serviceResult.get("error") != null) {
				throw new IllegalArgumentException(
						(String) serviceResult.get("error"));
			}
			CtLocation ctlocation = new CtLocation(provider);
			ctlocation.city = (String) serviceResult.get("city");
			// A missing or non-numeric number still reaches the caller as
			// IllegalArgumentException: Integer.valueOf and Long.valueOf throw
			// NumberFormatException, a subclass of it, while Float.valueOf(null) throws
			// NullPointerException, which the catch below rethrows.
			ctlocation.errorCode = Integer.valueOf((String) serviceResult.get("errorCode"));
			ctlocation.street = (String) serviceResult.get("street");
			ctlocation.country = (String) serviceResult.get("country");
			ctlocation.countryCode = (String) serviceResult.get("country_code");
			ctlocation.region = (String) serviceResult.get("region");
			
			ctlocation.setLatitude(Float.valueOf((String) serviceResult
					.get("latitude")));
			ctlocation.setLongitude(Float.valueOf((String) serviceResult
					.get("longitude")));
			ctlocation.setAccuracy(Float.valueOf((String) serviceResult
					.get("accuracy")));
			ctlocation.setTime(Long.valueOf(((String) serviceResult.get("time"))));
			
			ctlocation.floor = Integer.valueOf((String) serviceResult.get("floor"));

			ctlocation.mapRange = (String)serviceResult.get("map_range");
			ctlocation.mapName = (String) serviceResult.get("map_name");
			ctlocation.mapUrl = (String) serviceResult.get("map_url");
			
			ctlocation.specialInfo = (String) serviceResult.get("spcileInfo");
			return ctlocation;
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(
					"no wifi loc result in this wifi and cell.");

		}
	}

	public double distanceTo(CtLocation dest) {
		return this.calcDistance(this.getLatitude(), this.getLongitude(),
				dest.getLatitude(), dest.getLongitude());
	}

	/**
	 * Absolute gap between the two Location time values, whichever is later; times 5000 and 2000
	 * give 3000.
	 */
	public double timeDifference(CtLocation dest) {
		return Math.abs(dest.getTime() - this.getTime());
	}

}
