package com.veltebex.onlinenav.rgmodule;

/**
 * Name of a key point.
 */
public class Na {

	private String naV;

	public void setNaV(String naV) {
		this.naV = naV;
	}
}
