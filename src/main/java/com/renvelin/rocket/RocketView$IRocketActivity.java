package com.renvelin.rocket;

import android.webkit.ValueCallback;

public abstract interface RocketView$IRocketActivity {
	public abstract void setUploadMsg(ValueCallback paramValueCallback);
	public abstract ValueCallback getUploadMsg();
}
