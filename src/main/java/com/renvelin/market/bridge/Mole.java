package com.renvelin.market.bridge;

import android.app.Activity;

/**
 * Keeps the market screen that is showing, from its onCreate to its onDestroy.
 */
public class Mole {
	private static Activity activity;

	public static void bindIw2Activity(Activity a) {
		activity = a;
	}

	public static void unbindActivity() {
		activity = null;
	}
}
