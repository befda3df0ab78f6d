package com.veltebex.onlinenav.rgmodule;

/**
 * A set of key points of a car route.
 */
public class KPS {

	private String kpsV;

	public void setKpsV(String kpsV) {
		this.kpsV = kpsV;
	}
}
