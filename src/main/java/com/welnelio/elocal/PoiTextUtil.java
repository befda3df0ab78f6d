package com.welnelio.elocal;

/** Place names as the POI server sends them, made fit for a title. */
public class PoiTextUtil {

	/** Without markup (the server may mark the matched words) and surrounding blanks. */
	public static String formatTitle(String title) {
		return title == null ? "" : title.replaceAll("<[^>]*>", "").trim();
	}
}
