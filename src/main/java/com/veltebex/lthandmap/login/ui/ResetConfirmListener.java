package com.veltebex.lthandmap.login.ui;

import android.content.DialogInterface;

/** The user confirmed the password reset: of the typed account (login) or of the logged-in one. */
class ResetConfirmListener implements DialogInterface.OnClickListener {

	private final LoginMainActivity login;
	private final String account;
	private final ModifyPasswordActivity modify;

	ResetConfirmListener(LoginMainActivity login, String account) {
		this.login = login;
		this.account = account;
		this.modify = null;
	}

	ResetConfirmListener(ModifyPasswordActivity modify) {
		this.login = null;
		this.account = null;
		this.modify = modify;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (login != null) {
			login.sendResetRequest(account);
		} else {
			modify.requestResetByAccount();
		}
	}
}
