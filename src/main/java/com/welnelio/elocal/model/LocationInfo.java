package com.welnelio.elocal.model;

import java.io.Serializable;

/**
 * A located or chosen position: coordinates plus the address, city and province found for them.
 * Serializable because it travels in intents and is stored Base64-serialized in preferences.
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = -3411806354938612465L;

	// 纬度
	private double latitude;

	// 经度
	private double longitude;

	// 详细地址
	private String address;

	private String cityName;

	// 城市编码
	private String cityCode;

	private String provinceName;

	private String provinceCode;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

}
