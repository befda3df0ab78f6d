package com.veltebex.onlinenav.rgmodule;

/**
 * Key point of a car route: its name, position and description.
 */
public class KP {

	private Na na;
	private P p;
	private String cmValue;

	public void setNa(Na na) {
		this.na = na;
	}

	public P getP() {
		return p;
	}

	public void setP(P p) {
		this.p = p;
	}

	public String getCmValue() {
		return cmValue;
	}

	public void setCmValue(String cmValue) {
		this.cmValue = cmValue;
	}
}
