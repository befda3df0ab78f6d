/*
 * Configuration record read and written through JniVPModule's positionTool config calls; the
 * constructor presets some fields and leaves the rest at Java's zero defaults.
 */
package com.veltebex.onlinenav.vpmodule;

public class JniSmgVPConfig
{
	public int mErrRadius;
	public int mMinValidSpeed;
	public JniSmgVPFilterMode mFilterMode;
	public byte mAverageCnt;
	public byte mRouteMatch;
	public byte mConnectivityCount;
	public byte mAngleWeight;
	public byte mDistWeight;
	public int mMinDistToNext;
	public byte mJumpCount;
	public byte mRoadWeight;
	public byte mConnWeight;
	public byte mRouteWeight;
	public int mMaxDistAfterSetRoute;
	public byte mRecalcDistAfterSetRoute;
	public byte mBun1;
	public byte mBun2;
	
	public JniSmgVPConfig()
	{
		mErrRadius = 50;
		mFilterMode = JniSmgVPFilterMode.SMG_VP_FILTERMODE_AVERAGE;
		mAverageCnt = 5;
		mJumpCount = 10;
		// The three weights preset here sum to 100 (45 + 45 + 10).
		mRoadWeight = 45;
		mConnWeight = 45;
		mRouteWeight = 10;
		mRecalcDistAfterSetRoute = 50;
	}

	public enum JniSmgVPFilterMode
	{
		SMG_VP_FILTERMODE_AVERAGE(0),
		SMG_VP_FILTERMODE_LASTVALID(1);
	
		private int value = 0x0FFFFFFF;
	
		private JniSmgVPFilterMode(int value)
		{
			this.value = value;
		}
	
		/**
		 * Maps the native integer back to a constant, 0 or 1; any other value gives null, so
		 * callers must check.
		 */
		public static JniSmgVPFilterMode valueOf(int value)
		{
			switch (value)
			{
				case 0:
					return SMG_VP_FILTERMODE_AVERAGE;
				case 1:
					return SMG_VP_FILTERMODE_LASTVALID;
				default:
					return null;
			}
		}
	
		public int value()
		{
			return this.value;
		}
	}
}
