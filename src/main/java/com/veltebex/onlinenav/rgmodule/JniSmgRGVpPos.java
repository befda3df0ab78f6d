package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

/**
 * The vehicle position that guidance works from, copied from the matched candidate.
 */
public class JniSmgRGVpPos {

	public boolean bDir;
	public boolean bRoute;
	public int nPassLen;
	public int speed;
	public int routeindex;
	public GeoPoint pos;
	public JniSmgObjID segId;
}
