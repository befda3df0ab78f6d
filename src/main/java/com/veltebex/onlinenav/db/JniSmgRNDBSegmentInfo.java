/*
 * Plain data holder for a road name and a one-byte link type code.
 */
package com.veltebex.onlinenav.db;

public class JniSmgRNDBSegmentInfo {
	public String RoadName;
	public byte linktype;
}
