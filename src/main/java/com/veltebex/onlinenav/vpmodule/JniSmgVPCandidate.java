/*
 * Mutable record with no logic: JniVPModule creates an empty one and hands it to native code,
 * which fills its public fields in place.
 */
package com.veltebex.onlinenav.vpmodule;

import com.veltebex.mapapi.GeoPoint;

public class JniSmgVPCandidate
{
	public float mProbability;
	public GeoPoint mPosition;
	public int mHeading;
	public JniSmgObjID mSegID;
	public int mSpeed;
	public GeoPoint mOriginPosition;
	public int mOriginHeading;
	public byte mOnRoute;
	public int mRouteIndex;
	public int mRcRutIndex;
	public int mDistFromStart;
	public int mDistFromLast;
	public byte mDirection;
	public byte mOnRoad;
	public byte mAwayRoute;
	public byte mGuessed;
	public byte mRecalcMode;
}
