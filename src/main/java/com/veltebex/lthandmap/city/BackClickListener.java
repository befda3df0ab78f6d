/*
 * Closes the city picker and returns to the screen that opened it.
 */
package com.veltebex.lthandmap.city;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	private final ProSelectActivity activity;

	BackClickListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing is set here, so no chosen city goes back with it.
		activity.finish();
	}
}
