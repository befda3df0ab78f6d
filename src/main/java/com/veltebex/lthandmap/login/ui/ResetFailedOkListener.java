/*
 * Dismisses the reset-failed dialog of the login screen, as ResetCancelListener does.
 */
package com.veltebex.lthandmap.login.ui;

class ResetFailedOkListener extends ResetCancelListener {

	ResetFailedOkListener(LoginMainActivity activity) {
		super(activity);
	}
}
