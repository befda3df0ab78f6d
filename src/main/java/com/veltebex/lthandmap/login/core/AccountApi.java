package com.veltebex.lthandmap.login.core;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;

/**
 * Account calls of the login screens, answered on the UI thread: login with the main program's
 * login (LoginAccessor, saved through LoginUtil as it saves it), and the check before a password
 * reset.
 */
public class AccountApi {

	public interface Callback {
		/** message: the server's text, null when there is none. */
		void onResult(boolean success, String message);
	}

	public static void login(final Activity activity, final String account, final String password,
			final boolean savePassword, final Callback callback, boolean autoLogin, boolean silent,
			ProgressDialog progressDialog) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UserInfo user = LoginAccessor.login(activity, account, password);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean success = user != null && "00".equals(user.result);
						if (success) {
							LoginUtil.setUserInfo(activity, user);
							if (savePassword) {
								LoginUtil.setLoginParams(activity, account, password);
							}
						}
						callback.onResult(success, user == null ? null : user.description);
					}
				});
			}
		}).start();
	}

	/** A reset goes to the logged-in account, which must be a phone number. */
	public static void requestReset(Activity activity, String account, Callback callback) {
		callback.onResult(CommTools.isValidPhone(account), null);
	}
}
