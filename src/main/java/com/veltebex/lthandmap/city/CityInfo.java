package com.veltebex.lthandmap.city;

/**
 * A province or a city of res/xml/ltcitylist.xml. Positions and bounds are E5. A province's
 * groupStart..groupEnd is the inclusive range of its cities in the city list; a city carries its
 * province's full name in provinceName and its own name and suffix in cityName and citySuffix.
 */
public class CityInfo {
	public String name;
	public String suffix;
	public String pinyin;
	public String id;
	public int lon;
	public int lat;
	public int groupStart = -1;
	public int groupEnd = -1;
	public int minLongitude;
	public int maxLongitude;
	public int minLatitude;
	public int maxLatitude;
	public String provinceName;
	public String cityName;
	public String citySuffix;
}
