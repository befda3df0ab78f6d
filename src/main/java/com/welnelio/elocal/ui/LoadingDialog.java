package com.welnelio.elocal.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog of the older screens.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
