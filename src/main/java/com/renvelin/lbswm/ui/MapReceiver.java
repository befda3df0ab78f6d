package com.renvelin.lbswm.ui;

import android.content.Context;
import android.content.Intent;

import com.renvelin.lbswidget.ShowMapReceiver;

/**
 * On the store's main screen: a widget asking for the map closes it (ShowMapReceiver); a change of
 * the download tasks or apps reads the tab anew.
 */
public class MapReceiver extends ShowMapReceiver {
	private final UiMainActivity activity;

	public MapReceiver(UiMainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("renvelin.intent.action.SHOWMAP".equals(intent.getAction())) {
			super.onReceive(context, intent);
		} else {
			activity.getTabController().refresh();
		}
	}
}
