/*
 * Opens the device's external image collection in a viewer when PictureActivity's options-menu
 * item is chosen, using the activity to launch the VIEW intent.
 */
package com.renvelin.rocket.camera;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

class GalleryMenuListener implements MenuItem.OnMenuItemClickListener {

	final PictureActivity activity;
	
	GalleryMenuListener(PictureActivity pictureActivity) {
		this.activity = pictureActivity;
	}
	
	public boolean onMenuItemClick(MenuItem item) {
        Uri uri = Uri.parse("content://media/external/images/media");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(intent);

        // Returning true marks the click as handled.
        return true;
    }

}
