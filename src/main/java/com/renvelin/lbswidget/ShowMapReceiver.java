package com.renvelin.lbswidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A widget asking for the map closes the screen it is shown on, so the map under it shows.
 */
public class ShowMapReceiver extends BroadcastReceiver {
	private final Activity activity;

	public ShowMapReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
