package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes a dialog of the login screens; its subclasses are the same for other dialogs. */
class ResetCancelListener implements DialogInterface.OnClickListener {

	ResetCancelListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
