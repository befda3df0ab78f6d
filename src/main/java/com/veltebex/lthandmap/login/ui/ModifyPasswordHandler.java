/*
 * Hands each message to ModifyPasswordActivity.handleMessage, on the looper of the thread that
 * created this handler.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.Handler;
import android.os.Message;

class ModifyPasswordHandler extends Handler {

	private final ModifyPasswordActivity activity;

	ModifyPasswordHandler(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
