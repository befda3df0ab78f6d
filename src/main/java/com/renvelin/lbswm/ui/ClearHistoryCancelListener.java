/*
 * Dismisses the clear-history dialog without deleting anything, so the stored search keywords stay
 * as they are.
 */
package com.renvelin.lbswm.ui;

import android.content.DialogInterface;

/**
 * Keeps the search history.
 */
public class ClearHistoryCancelListener implements DialogInterface.OnClickListener {

	public ClearHistoryCancelListener(SearchBar bar) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
