/*
 * Stop-button handler that forwards clicks to VideoActivity.onRecStop, which ends recording,
 * reports the result and closes.
 */
package com.renvelin.rocket.camera;

import android.view.View;

class VideoStopListener implements View.OnClickListener {

	final VideoActivity activity;
	
	VideoStopListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRecStop();
	}
}
