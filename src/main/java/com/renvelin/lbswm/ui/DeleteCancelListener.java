/*
 * Dismisses the delete confirmation dialog; the app's record and package are left as they are.
 */
package com.renvelin.lbswm.ui;

import android.content.DialogInterface;

/**
 * Keeps the app.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {

	public DeleteCancelListener(AppDetailsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
