/*
 * Hands each captured JPEG to a PictureSaveTask on a new thread, which keeps the file write off
 * the camera callback's thread.
 */
package com.renvelin.rocket.camera;

import android.hardware.Camera;

class JpegPictureCallback implements Camera.PictureCallback {
	final PictureActivity activity;

	JpegPictureCallback(PictureActivity pictureActivity) {
		this.activity = pictureActivity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		new Thread(new PictureSaveTask(this, data)).start();
		return;
	}
}
