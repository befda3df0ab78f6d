package com.welnelio.elocal.model;

import java.io.Serializable;

/**
 * A city, from the server's hot city list (cityCode, cityName) or from a row of the local
 * PUB_LOCATION table. gpsX is the longitude and gpsY the latitude of the city centre.
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 6112853386017741210L;

	private String cityCode;

	private String cityName;

	private String provinceCode;

	// 拼音首字母缩写，如 "bj"
	private String firstPy;

	// 索引字母，firstPy 的第一个字符
	private String firstLetter;

	// 经度
	private double gpsX;

	// 纬度
	private double gpsY;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getFirstPy() {
		return firstPy;
	}

	public void setFirstPy(String firstPy) {
		this.firstPy = firstPy;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public double getGpsX() {
		return gpsX;
	}

	public void setGpsX(double gpsX) {
		this.gpsX = gpsX;
	}

	public double getGpsY() {
		return gpsY;
	}

	public void setGpsY(double gpsY) {
		this.gpsY = gpsY;
	}

}
