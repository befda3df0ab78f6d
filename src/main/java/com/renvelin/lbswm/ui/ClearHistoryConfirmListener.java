/*
 * Deletes the stored search keywords once the clear-history dialog is confirmed.
 */
package com.renvelin.lbswm.ui;

import android.content.DialogInterface;

import com.renvelin.lbswm.content.SearchHistory;

/**
 * Clears the search history.
 */
public class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
	private final SearchBar bar;

	public ClearHistoryConfirmListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No selection or arguments are passed, so nothing narrows which rows the history provider
		// deletes.
		bar.context.getContentResolver().delete(SearchHistory.CONTENT_URI, null, null);
	}
}
