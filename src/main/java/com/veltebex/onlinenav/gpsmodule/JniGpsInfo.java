package com.veltebex.onlinenav.gpsmodule;

import com.veltebex.mapapi.GeoPoint;

/**
 * 此类是用户模拟GPS信号的封装。
 * 
 *
 */
public class JniGpsInfo {

	/**
	 * Until set, position is null and the int fields are 0. getPosition hands back the stored
	 * GeoPoint reference itself, so changes made through it show up here.
	 */
	private GeoPoint position;
	private int heading;	
	private int speed;
	private int timestamp;
	
	
	/**
	 * @return the heading
	 */
	public int getHeading() {
		return heading;
	}
	
	/**
	 * @return the position
	 */
	public GeoPoint getPosition() {
		return position;
	}
	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return speed;
	}
	/**
	 * @return the timestamp
	 */
	public int getTimestamp() {
		return timestamp;
	}

	/**
	 * @param heading the heading to set
	 */
	public void setHeading(int heading) {
		this.heading = heading;
	}
	
	/**
	 * @param position the position to set
	 */
	public void setPosition(GeoPoint position) {
		this.position = position;
	}
	
	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

}
