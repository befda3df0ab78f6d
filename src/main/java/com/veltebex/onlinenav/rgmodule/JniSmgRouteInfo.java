package com.veltebex.onlinenav.rgmodule;

/**
 * Filled by JniRGModule.getRouteInfo; boundBox starts null.
 */
public class JniSmgRouteInfo {	
	public int        distance;//route distance
	public JniSmgRect boundBox;
	public int        lTime;//need time of route
	public int        beeline;//直线距离
}
