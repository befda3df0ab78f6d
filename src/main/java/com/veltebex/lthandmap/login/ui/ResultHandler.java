/*
 * Hands each message to LoginMainActivity.handleResult, on the looper of the thread that created
 * this handler.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {

	private final LoginMainActivity activity;

	ResultHandler(LoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleResult(msg);
	}
}
