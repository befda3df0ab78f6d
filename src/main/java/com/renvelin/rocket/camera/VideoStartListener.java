/*
 * Start-button handler that forwards each click to VideoActivity.onRecStart, which begins
 * recording and swaps the buttons.
 */
package com.renvelin.rocket.camera;

import android.view.View;

class VideoStartListener implements View.OnClickListener {

	final VideoActivity activity;
	
	VideoStartListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRecStart();
	}
}
