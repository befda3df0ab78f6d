package com.veltebex.onlinenav.db;

import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

/**
 * Road network database of the native engine.
 */
public class JniRNDBApi {

	static {
		System.loadLibrary("onlinenav");
	}

	/**
	 * Fills info.RoadName ("main name/alias") and info.linktype of a segment; 0 on success.
	 */
	public static native int SmgeRNDBGetSegmentInfo(JniSmgObjID segId, JniSmgRNDBSegmentInfo info);
}
