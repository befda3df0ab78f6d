/*
 * Reads the whole XML stream in the constructor, putting provinces and cities into two flat lists.
 * Each province records the range of its cities by index in the city list. Any exception stops
 * reading and sets status -1, while the lists keep what was already read. parse and getStatus only
 * report that result.
 */
package com.veltebex.lthandmap.city;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads res/xml/ltcitylist.xml (province elements holding city elements) when it is made; the
 * status is 0 when the whole file was read, -1 otherwise.
 */
public class CityListParser {
	private final ArrayList<CityInfo> provinces = new ArrayList<CityInfo>();
	private final ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
	/**
	 * 0 means the end of the document was reached; -1 means an exception stopped the reading.
	 */
	private int status = 0;

	public CityListParser(XmlResourceParser parser) {
		try {
			CityInfo province = null;
			// Events other than province and city start tags are skipped, and cities attach to the
			// province read most recently.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "province".equals(parser.getName())) {
					// groupStart is the index the next city will receive. Example: with 5 cities
					// already read, the province's cities start at 5.
					province = read(parser);
					province.groupStart = cities.size();
					provinces.add(province);
				} else if (event == XmlPullParser.START_TAG && "city".equals(parser.getName())) {
					CityInfo city = read(parser);
					// A city that comes before any province finds province null, and the exception
					// that follows sets status -1.
					city.provinceName = province.name + province.suffix;
					city.cityName = city.name;
					city.citySuffix = city.suffix;
					cities.add(city);
					// Updated for each city, so after 3 cities starting at 5 the value is 7. A
					// province without cities keeps -1.
					province.groupEnd = cities.size() - 1;
				}
			}
		} catch (Exception e) {
			status = -1;
		}
	}

	/**
	 * Missing text attributes are read as null and missing numbers as 0.
	 */
	private static CityInfo read(XmlResourceParser parser) {
		CityInfo info = new CityInfo();
		info.name = parser.getAttributeValue(null, "name");
		info.suffix = parser.getAttributeValue(null, "suffix");
		info.pinyin = parser.getAttributeValue(null, "pinyin");
		info.id = parser.getAttributeValue(null, "id");
		info.lon = parser.getAttributeIntValue(null, "lon", 0);
		info.lat = parser.getAttributeIntValue(null, "lat", 0);
		info.minLongitude = parser.getAttributeIntValue(null, "minlon", 0);
		info.maxLongitude = parser.getAttributeIntValue(null, "maxlon", 0);
		info.minLatitude = parser.getAttributeIntValue(null, "minlat", 0);
		info.maxLatitude = parser.getAttributeIntValue(null, "maxlat", 0);
		return info;
	}

	/**
	 * Does no parsing: the work happened in the constructor, and this returns the same status as
	 * getStatus.
	 */
	public int parse() {
		return status;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<CityInfo> getProvinces() {
		return provinces;
	}

	public ArrayList<CityInfo> getCities() {
		return cities;
	}

	/**
	 * The same list that getCities returns.
	 */
	public ArrayList<CityInfo> getCityList() {
		return cities;
	}
}
