package com.veltebex.onlinenav.vpmodule;

public enum JniSmgVPConfig$JniSmgVPFilterMode
{
	SMG_VP_FILTERMODE_AVERAGE(0),
	SMG_VP_FILTERMODE_LASTVALID(1);
	
	private int value = 0x0FFFFFFF;
	
	private JniSmgVPConfig$JniSmgVPFilterMode(int value)
	{
		this.value = value;
	}
	
	public static JniSmgVPConfig$JniSmgVPFilterMode valueOf(int value)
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
