/*
 * Plain holder for a navigation result: a route, its point list, two untyped lists and an error
 * code, each set and read through a matching setter and getter.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;

import java.util.ArrayList;

public class NaviInfo {
	
	private JniSmgRoute route = null;
	
	private ArrayList<GeoPoint> pointInfo = null;
	
	private ArrayList KpsBody = null;
	
	private ArrayList KpBody = null;
	
	/**
	 * Stays 0 until setError is called.
	 */
	private int iError = 0;

	public int getError() {
		return iError;
	}

	public ArrayList getKpBody() {
		return KpBody;
	}

	public ArrayList getKpsBody() {
		return KpsBody;
	}

	public ArrayList<GeoPoint> getPointInfo() {
		return pointInfo;
	}

	public JniSmgRoute getSMGRoute() {
		return route;
	}

	public void setError(int error) {
		iError = error;
	}

	public void setKpBody(ArrayList kpBody) {
		KpBody = kpBody;
	}

	public void setKpsBody(ArrayList kpsBody) {
		KpsBody = kpsBody;
	}

	/**
	 * The list is stored as given, not copied, so later changes by the caller show through
	 * getPointInfo.
	 */
	public void setPointInfo(ArrayList pointInfo) {
		this.pointInfo = pointInfo;
	}

	public void setSMGRoute(JniSmgRoute route) {
		this.route = route;
	}
}
