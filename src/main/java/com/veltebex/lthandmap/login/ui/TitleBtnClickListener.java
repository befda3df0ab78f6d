package com.veltebex.lthandmap.login.ui;

import android.app.Activity;

import com.welnelio.elocal.ui.TitleView;

/** Title buttons: left closes the screen; right registers (login) or logs out (user info). */
class TitleBtnClickListener implements TitleView.TitleBtnClick {

	private final Activity activity;

	TitleBtnClickListener(LoginMainActivity activity) {
		this.activity = activity;
	}

	TitleBtnClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTitleBtnLeft() {
		activity.finish();
	}

	@Override
	public void onTitleBtnRight() {
		if (activity instanceof LoginMainActivity) {
			((LoginMainActivity) activity).openRegister();
		} else {
			((UserInfoActivity) activity).showLogoutDialog();
		}
	}
}
