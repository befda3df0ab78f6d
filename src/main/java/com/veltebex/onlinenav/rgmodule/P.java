package com.veltebex.onlinenav.rgmodule;

/**
 * Position of a key point, in 1/100000 degree.
 */
public class P {

	private int pLa;
	private int pLo;

	public int getpLa() {
		return pLa;
	}

	public void setpLa(int pLa) {
		this.pLa = pLa;
	}

	public int getpLo() {
		return pLo;
	}

	public void setpLo(int pLo) {
		this.pLo = pLo;
	}
}
