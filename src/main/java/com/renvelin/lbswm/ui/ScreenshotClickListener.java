/*
 * Shows a tapped screenshot full size in the details screen's image switcher and hides the scroll
 * view behind it.
 */
package com.renvelin.lbswm.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

/**
 * A loaded screenshot fills the screen in the image switcher; Back returns (AppDetailsActivity.onKeyDown).
 */
public class ScreenshotClickListener implements AdapterView.OnItemClickListener {
	private final AppDetailsActivity activity;

	public ScreenshotClickListener(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bitmap bitmap = (Bitmap) activity.galleryAdapter.getItem(position);
		// A screenshot still loading, or one that failed, is null, so the tap does nothing.
		if (bitmap != null) {
			activity.imageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
			activity.imageSwitcher.setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the scroll view laid out while the image covers it.
			activity.scrollView.setVisibility(View.INVISIBLE);
		}
	}
}
