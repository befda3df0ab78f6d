package com.veltebex.lthandmap.login.ui;

import android.content.DialogInterface;

/** The password was changed (ResetSuccessListener: reset); the user info screen closes too (205). */
class ModifySuccessListener implements DialogInterface.OnClickListener {

	private final ModifyPasswordActivity activity;

	ModifySuccessListener(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(205);
		activity.finish();
	}
}
