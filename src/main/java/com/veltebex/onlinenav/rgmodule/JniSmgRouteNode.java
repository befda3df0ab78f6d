/*
 * One route entry, either a road segment (ID, direction, passed metres) or a waypoint (point and
 * next lengths), chosen by mRutType.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

public class JniSmgRouteNode {
	static final int SMG_Route_Rut_Wpt = 0;
	static final int SMG_Route_Rut_Seg = 1;
	static final int SMG_Route_Rut_Null = -1;
	int		mRutType;
	JniSmgObjID mSegId;
	boolean  bDirection;
	int		mPassMeter;
	GeoPoint mPoint;
	int      la;
	int      lo;
	int      mNextStartLen;
	int      mNextEndLen;

	public boolean isRouteSeg(){
		return mRutType == SMG_Route_Rut_Seg;
	}
	
	/**
	 * Both accessors return null when the node is the other kind, so callers need not check
	 * mRutType first.
	 */
	public JniSmgObjID getObjID(){
		return isRouteSeg() ? mSegId : null;
	}
	
	public GeoPoint getWayPoint(){
		return mRutType == SMG_Route_Rut_Wpt ? mPoint : null;
	}
}
