package com.veltebex.lthandmap.login.ui;

import android.content.DialogInterface;

/** After a reset the new password comes by SMS; the countdown shows how long to wait for it. */
class ResetSuccessOkListener implements DialogInterface.OnClickListener {

	private final LoginMainActivity activity;

	ResetSuccessOkListener(LoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startCountdown();
	}
}
