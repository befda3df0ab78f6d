/*
 * Both sentinels equal Integer.MAX_VALUE, marking heading or speed unknown.
 */
package com.veltebex.onlinenav.vpmodule;

public class JniVPConstant
{
	public static final int SMG_VP_UNKNOWN_HEADING = 0x7FFFFFFF;
	public static final int SMG_VP_UNKNOWN_SPEED = 0x7FFFFFFF;
}
