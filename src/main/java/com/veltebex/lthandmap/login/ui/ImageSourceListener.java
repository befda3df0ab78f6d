/*
 * Opens the camera or the gallery from the photo source dialog; the activity gets the picture back
 * under the request code.
 */
package com.veltebex.lthandmap.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/** The photo comes from the camera (request 1) or the gallery (request 2). */
class ImageSourceListener implements DialogInterface.OnClickListener {

	private final UserInfoActivity activity;

	ImageSourceListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 is the camera; any other item opens the gallery.
		if (which == 0) {
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		} else {
			activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
		}
	}
}
