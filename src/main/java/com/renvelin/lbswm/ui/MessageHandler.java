package com.renvelin.lbswm.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a store screen's messages to its handleMessage on the main thread.
 */
public class MessageHandler extends Handler {
	private final AppBaseActivity activity;

	public MessageHandler(AppBaseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
