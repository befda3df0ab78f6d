/*
 * Opens UserInfoActivity's logout dialog when the title's right button is tapped.
 */
package com.veltebex.lthandmap.login.ui;

import android.view.View;

class TitleRightBtnListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	TitleRightBtnListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLogoutDialog();
	}
}
