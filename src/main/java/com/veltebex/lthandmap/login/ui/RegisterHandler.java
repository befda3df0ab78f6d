/*
 * Hands each message to RegisterActivity.handleMessage, on the looper of the thread that created
 * this handler.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.Handler;
import android.os.Message;

class RegisterHandler extends Handler {

	private final RegisterActivity activity;

	RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
