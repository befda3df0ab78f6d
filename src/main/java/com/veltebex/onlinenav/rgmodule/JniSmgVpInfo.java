/*
 * Position input for FetchPromptInfo: a candidate, recalculation mode, reliability and timestamp.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.onlinenav.vpmodule.JniSmgVPCandidate;

public class JniSmgVpInfo {
	public JniSmgVPCandidate candidate;
	public int recalcmode;
	public float reliability;
	public int timeStamp;
}
