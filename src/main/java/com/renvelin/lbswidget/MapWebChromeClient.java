package com.renvelin.lbswidget;

import android.app.Activity;
import android.content.Context;

import com.renvelin.rocket.RocketView;

/**
 * The shared widget view's page dialogs, title and progress while the map screen shows it: they
 * go to that screen instead of the context the view was made with.
 */
public class MapWebChromeClient extends RocketView.RocketClient {

	public MapWebChromeClient(Context context, RocketView view, Activity activity) {
		super(view, activity);
	}
}
