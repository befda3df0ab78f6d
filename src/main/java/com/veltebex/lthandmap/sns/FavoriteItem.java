/*
 * A plain holder for one favourite row; FavoriteDao fills it from the database or the sync reply
 * and reads it back into ContentValues and the request JSON.
 */
package com.veltebex.lthandmap.sns;

/** A favourite place: id, name, address, city and position (E5). */
public class FavoriteItem {
	private String id, name, address, city, operation;
	/**
	 * Boxed, so a position can be null; getLatitude and getLongitude return the same fields as
	 * getLat and getLng.
	 */
	private Integer lat, lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * The operation is "" once synced, otherwise the pending change; this getter is
	 * package-private and read by FavoriteDao.
	 */
	String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public Integer getLat() {
		return lat;
	}

	public void setLat(Integer lat) {
		this.lat = lat;
	}

	public Integer getLng() {
		return lng;
	}

	public void setLng(Integer lng) {
		this.lng = lng;
	}

	public Integer getLatitude() {
		return lat;
	}

	public Integer getLongitude() {
		return lng;
	}
}
