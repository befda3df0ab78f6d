package com.renvelin.lbswidget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.renvelin.rocket.LBSWidget;
import com.renvelin.rocket.RocketView;

/**
 * The one widget view that the map screens share, made on first use, in the background mode, with
 * the screen that asks for it (its page starts downloads and the camera screens from an Activity).
 */
public class WidgetManager {
	private static Activity screen;
	private static RocketView rocketView;

	public static void init(Context ctx) {
		((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(new ScreenTracker());
	}

	public static RocketView getRocketView() {
		if (rocketView == null) {
			rocketView = new RocketView(screen, true);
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

	/** Keeps the screen created last, which is the one that asks for the view in its onCreate. */
	static class ScreenTracker implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			screen = activity;
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
