package com.renvelin.lbswidget;

import android.content.Context;

import com.renvelin.rocket.LBSWidget;
import com.renvelin.rocket.RocketView;

/**
 * The one widget view that the map screens share (made on first use, in the background mode, with
 * the application's context).
 */
public class WidgetManager {
	private static Context context;
	private static RocketView rocketView;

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

	/** Nothing in this program opens a widget app in the shared view: there is none. */
	public static LBSWidget getCurrentApp() {
		return null;
	}

	/** 0: no widget app. */
	public static long getCurrentAppId() {
		return 0;
	}
}
