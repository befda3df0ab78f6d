/*
 * Writes the JPEG bytes to the activity's destination file on a worker thread. It then reports "1"
 * through RocketView on success, or "0" if opening or writing fails, and finishes the activity
 * either way.
 */
package com.renvelin.rocket.camera;

import android.util.Log;

import com.renvelin.rocket.RocketView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveTask implements Runnable {

	private static final String TAG = "PictureActivity";

	private final byte[] data;
	final JpegPictureCallback callback;
	
	PictureSaveTask(JpegPictureCallback jpegPictureCallback, byte[] bs) {
		this.callback = jpegPictureCallback;
		this.data = bs;
    }

	public void run() {
		try {
			Log.w(TAG, "len=" + data.length);
			FileOutputStream fo = new FileOutputStream(
					callback.activity.mDestinationFilename);
			// The stream is closed even when write throws, and the exception still reaches the
			// catch blocks below.
			try {
				fo.write(data);
			} finally {
				fo.close();
			}
			Log.w(TAG, "write finished");
			RocketView.callCameraJsEngineByIntent(callback.activity, "1");
			callback.activity.finish();
			// Returning here skips the failure report below, so exactly one result is sent.
			return;
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "onPictureTaken error: " + ex);
		} catch (IOException ex) {
			Log.e(TAG, "onPictureTaken error: " + ex);
		}
		RocketView.callCameraJsEngineByIntent(callback.activity,
				"0");
		callback.activity.finish();
	}
    
}
