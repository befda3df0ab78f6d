/*
 * Holds the enlarged-map flag and its centre point, which starts at (0, 0).
 */
package com.veltebex.onlinenav.sc;

import com.veltebex.mapapi.GeoPoint;

public class ScExpmapInfo {
	public int           biMap;
	public GeoPoint      ptCenter;
	
	public ScExpmapInfo() {
		ptCenter = new GeoPoint(0, 0);
	}
}
