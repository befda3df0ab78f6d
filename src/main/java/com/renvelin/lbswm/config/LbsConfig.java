package com.renvelin.lbswm.config;

/**
 * Build settings of the older parts.
 */
public class LbsConfig {
	/** The keys of the POI search service (PoiInfoListActivity); its stand-in asks for none. */
	public static final String primaryKey = "";
	public static final String secondaryKey = "";

	/** A preinstalled build offers the store's backup/restore menu; this build is not one. */
	public static boolean isPreinstallMode() {
		return false;
	}
}
