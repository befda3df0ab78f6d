package com.renvelin.lbswidget;

import android.content.Context;

import com.renvelin.rocket.LBSWidget;
import com.renvelin.rocket.RocketView;

/**
 * The one widget view that the map screens share (made on first use, in the background mode, with
 * the application's context) and the widget app that is open in it.
 */
public class WidgetManager {
	private static Context context;
	private static RocketView rocketView;
	private static LBSWidget currentApp;
	private static long currentAppId;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static RocketView getRocketView() {
		if (rocketView == null) {
			rocketView = new RocketView(context, true);
		}
		return rocketView;
	}

	public static void releaseRocketView() {
		if (rocketView != null) {
			rocketView.destroy();
			rocketView = null;
		}
	}

	/** Null while no widget app is open. */
	public static LBSWidget getCurrentApp() {
		return currentApp;
	}

	public static long getCurrentAppId() {
		return currentAppId;
	}
}
