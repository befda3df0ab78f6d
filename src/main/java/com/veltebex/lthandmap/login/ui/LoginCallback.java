/*
 * Handles AccountApi's answer to a login started on LoginMainActivity: the progress is hidden
 * first, then the screen either closes or stays open with a toast.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.widget.Toast;

import com.veltebex.lthandmap.login.core.AccountApi;
import com.welnelio.elocal.R;

/** A successful login closes the screen with RESULT_OK; a refused one shows the server's reason. */
class LoginCallback implements AccountApi.Callback {

	private final LoginMainActivity activity;
	private final String account;

	LoginCallback(LoginMainActivity activity, String account) {
		this.activity = activity;
		// The account is kept only to name it in the success toast.
		this.account = account;
	}

	@Override
	public void onResult(boolean success, String message) {
		activity.hideProgress();
		if (success) {
			Toast.makeText(activity, activity.getString(R.string.login_main_login_success, account),
					Toast.LENGTH_SHORT).show();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			// A null message falls back to the generic login-failed text.
			Toast.makeText(activity, message == null ? activity.getString(R.string.login_main_login_failed) : message,
					Toast.LENGTH_SHORT).show();
		}
	}
}
