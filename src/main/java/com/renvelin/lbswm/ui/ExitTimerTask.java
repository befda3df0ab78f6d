package com.renvelin.lbswm.ui;

import java.util.TimerTask;

/**
 * Ends the time in which a second Back leaves the store.
 */
public class ExitTimerTask extends TimerTask {

	public ExitTimerTask(UiMainActivity activity) {
	}

	@Override
	public void run() {
		UiMainActivity.exitPressed = false;
	}
}
