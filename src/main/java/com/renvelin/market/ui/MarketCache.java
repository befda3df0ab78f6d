package com.renvelin.market.ui;

import android.content.Context;

/**
 * The activity list's page and size from the last list reply; the size is also kept in the
 * preferences.
 */
public class MarketCache {
	private static String listUrl;
	private static int totalNumber;

	public static int getTotalNumber() {
		return totalNumber;
	}

	public static String getListUrl() {
		return listUrl;
	}

	public static void setListUrl(String url) {
		listUrl = url;
	}

	public static void saveTotalNumber(Context context, int number) {
		totalNumber = number;
		context.getSharedPreferences("market", Context.MODE_PRIVATE).edit().putInt("total_number", number).commit();
	}
}
