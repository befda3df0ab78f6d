package com.veltebex.lthandmap.login.ui;

import android.graphics.Bitmap;

/** The photo has been fetched (or there is none): show it and fetch the profile. */
class UserInfoLoadCallback implements DelayCallback {

	private final UserInfoActivity activity;

	UserInfoLoadCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDelay() {
		activity.hideProgress();
		Bitmap header = UserInfoActivity.loadHeaderBitmap(activity, false);
		if (header != null) {
			activity.headerImage.setImageBitmap(header);
		}
		activity.refreshProfile();
	}
}
