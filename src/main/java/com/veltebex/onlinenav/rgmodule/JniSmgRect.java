/*
 * Axis-aligned bounding box in integer longitude and latitude units, with an overlap test.
 */
package com.veltebex.onlinenav.rgmodule;

public class JniSmgRect {
	public int		mlMinLongitude;
	public int		mlMaxLatitude;
	public int		mlMaxLongitude;
	public int		mlMinLatitude;
	
	public JniSmgRect(){
		mlMinLatitude = mlMinLongitude = 0;
		mlMaxLatitude = mlMaxLongitude = 0;
	}
	
	public JniSmgRect(int nMinLongitude , int nMaxLatitude , int nMaxLongitude , int nMinLatitude){
		mlMinLongitude = nMinLongitude;
		mlMaxLatitude = nMaxLatitude;
		mlMaxLongitude = nMaxLongitude;
		mlMinLatitude = nMinLatitude;
	}
	
	/**
	 * Edges are inclusive, so boxes that only touch count as intersecting; e.g. longitudes 0..10
	 * and 10..20 pass because 0<=20 and 10<=10.
	 */
	public boolean isIntersectWithRect(JniSmgRect rect){
		return (mlMinLongitude <= rect.mlMaxLongitude && rect.mlMinLongitude <= mlMaxLongitude
				&& mlMinLatitude <= rect.mlMaxLatitude && rect.mlMinLatitude <= mlMaxLatitude);
	}
}
