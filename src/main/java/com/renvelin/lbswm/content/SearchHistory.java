package com.renvelin.lbswm.content;

import android.net.Uri;

/**
 * The store's search keywords (column "history") in SearchHistoryProvider.
 */
public class SearchHistory {
	public static final Uri CONTENT_URI = Uri.parse("content://com.renvelin.lbswm.content.searchhistoryprovider/appsearchhistory");
}
