package com.veltebex.onlinenav.vpmodule;

/**
 * 64+64-bit id of a road segment or link, as the native engine writes it; equal ids are the same
 * HashMap key.
 */
public class JniSmgObjID {

	public long mLowPart;
	public long mHighPart;

	public JniSmgObjID() {
	}

	public JniSmgObjID(long low, long high) {
		mLowPart = low;
		mHighPart = high;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof JniSmgObjID)) {
			return false;
		}
		JniSmgObjID other = (JniSmgObjID) obj;
		return mLowPart == other.mLowPart && mHighPart == other.mHighPart;
	}

	@Override
	public int hashCode() {
		return (int) (mLowPart ^ (mLowPart >>> 32) ^ mHighPart * 31);
	}
}
