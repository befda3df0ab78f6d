/*
 * Holds the context, view and content resolver shared by API objects and lets them act as a
 * broadcast receiver: registerReceiver subscribes to the given actions, while unregisterReceiver
 * and destroy end the subscription, destroy also dropping both references.
 */
package com.renvelin.rocket;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class RocketApiBase extends BroadcastReceiver implements
		RocketError {

	private Context mContext;

	private ContentResolver mResolver;

	protected ContentResolver getContentResolver() {
		return mResolver;
	}

	private RocketView mWebview;

	private boolean mIsCreated = false;

	protected RocketApiBase(Context ctx, RocketView webview) {
		super();

		mContext = ctx;

		mWebview = webview;

		// Fetched once here, so ctx must be non-null; getContentResolver keeps returning this
		// stored value even after destroy.
		mResolver = mContext.getContentResolver();
	}

	public void destroy() {
		if (mIsCreated) {
			unregisterReceiver();
		}

		mWebview = null;
		mContext = null;
	}

	protected Context getContext() {
		return mContext;
	}

	protected RocketView getWebView() {
		return mWebview;
	}

	/**
	 * Empty default; subclasses that register for actions override this to handle them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void registerReceiver(String[] strAction, String[] strCategory) {
		strCategory = new String[1];
		strCategory[0] = "android.intent.category.DEFAULT";
		IntentFilter intf = new IntentFilter();
		for (int i = 0; i < strAction.length; ++i) {
			intf.addAction(strAction[i]);
		}

		mIsCreated = true;
		mContext.registerReceiver(this, intf);
	}

	public void unregisterReceiver() {
		// The flag stops a repeated call, or one made before registering, from reaching
		// Context.unregisterReceiver, which throws for an unregistered receiver.
		if (mIsCreated && null != mContext) {
			mContext.unregisterReceiver(this);
			mIsCreated = false;
		}
	}
}
