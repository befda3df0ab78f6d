/*
 * Plain integer fields for one GPS fix, passed to JniVPModule.positionToolCalcPosition.
 */
package com.veltebex.onlinenav.vpmodule;

public class JniSmgVPGPSInfo
{
	public int mX_Precision;
	public int mY_Precision;
	public int mTimeStamp;
	public int mSpeed;
	public int mAltitude;
	public int mLongitude;
	public int mLatitude;
	public int mHeading;
	public int mSatliteNum;
}
