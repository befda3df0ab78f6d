/*
 * Dismisses the logout dialog, the same way ResetCancelListener does.
 */
package com.veltebex.lthandmap.login.ui;

class LogoutCancelListener extends ResetCancelListener {

	LogoutCancelListener(UserInfoActivity activity) {
		super(activity);
	}
}
