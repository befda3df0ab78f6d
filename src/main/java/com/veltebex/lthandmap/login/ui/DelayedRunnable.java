/*
 * Runs a DelayCallback as a Runnable; the Context passed to the constructor is not kept.
 */
package com.veltebex.lthandmap.login.ui;

import android.content.Context;

class DelayedRunnable implements Runnable {

	private final DelayCallback callback;

	DelayedRunnable(Context context, DelayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onDelay();
	}
}
