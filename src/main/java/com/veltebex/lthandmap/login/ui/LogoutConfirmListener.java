package com.veltebex.lthandmap.login.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.veltebex.lthandmap.login.session.LoginSession;

/** Logs out: the session, the kept profile and photo go; the next visit loads from the server. */
class LogoutConfirmListener implements DialogInterface.OnClickListener {

	private final UserInfoActivity activity;

	LogoutConfirmListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoginSession.clear();
		UserInfoActivity.deleteHeaderFile(activity);
		activity.getSharedPreferences("veltebexUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
		UserInfoActivity.setNeedsReload(true);
		activity.finish();
	}
}
