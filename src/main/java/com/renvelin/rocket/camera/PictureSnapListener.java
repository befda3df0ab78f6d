/*
 * Capture-button handler: disables the button so only one capture runs, then requests a JPEG-only
 * picture delivered to mPictureCallback.
 */
package com.renvelin.rocket.camera;

import android.view.View;

class PictureSnapListener implements View.OnClickListener {
	final PictureActivity activity;

	PictureSnapListener(PictureActivity pictureActivity) {
		this.activity = pictureActivity;
	}

	public void onClick(View v) {
		activity.mTakePicButton.setClickable(false);
		activity.mCamera.takePicture(null, null, activity.mPictureCallback);
	}
}
