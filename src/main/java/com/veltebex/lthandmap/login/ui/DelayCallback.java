package com.veltebex.lthandmap.login.ui;

/** What UserInfoActivity.runDelayed runs once its delay has passed. */
interface DelayCallback {
	void onDelay();
}
