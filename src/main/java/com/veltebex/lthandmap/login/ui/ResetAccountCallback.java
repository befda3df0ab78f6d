/*
 * Gets AccountApi's check of the account on ModifyPasswordActivity; on success the reset request
 * is sent for the logged-in account.
 */
package com.veltebex.lthandmap.login.ui;

import android.widget.Toast;

import com.veltebex.lthandmap.login.core.AccountApi;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.R;

/** A resettable account gets its reset request (27). */
class ResetAccountCallback implements AccountApi.Callback {

	private final ModifyPasswordActivity activity;

	ResetAccountCallback(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, String message) {
		if (success) {
			// The account comes from the session's phone number, not from any typed text; it is
			// null when no one is logged in.
			activity.requestPasswordReset(LoginSession.getAccount());
		} else {
			Toast.makeText(activity, R.string.login_main_input_account_erro, Toast.LENGTH_SHORT).show();
		}
	}
}
