package com.veltebex.lingtumap.map;

import com.veltebex.lingtumap.constants.Constant;

/**
 * Metres per pixel of each level, indexed by level.
 */
public class MapScaleManager {

	public static final double[] METERPIX = new double[Constant.SCALE_MAX + 1];

	static {
		for (int level = 0; level < METERPIX.length; level++) {
			METERPIX[level] = GridMapNamingDirectory.getEachPelsNTUM(level);
		}
	}
}
