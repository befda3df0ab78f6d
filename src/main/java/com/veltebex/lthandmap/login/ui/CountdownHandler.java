package com.veltebex.lthandmap.login.ui;

import android.os.Handler;
import android.os.Message;

/** Counts the reset countdown down a second at a time; at 0 the reset line goes away. */
class CountdownHandler extends Handler {

	private final LoginMainActivity activity;

	CountdownHandler(LoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.countdown--;
		activity.updateCountdownText();
		if (activity.countdown > 0) {
			sendEmptyMessageDelayed(0, 1000);
		} else {
			activity.setResetMode(false);
		}
	}
}
