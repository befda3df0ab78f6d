/*
 * Builds a plain-text share intent from the map centre and opens the system chooser.
 */
package com.welnelio.elocal;

import android.view.View;
import android.content.Intent;

import com.veltebex.mapapi.GeoPoint;

/**
 * 分享地图中心的位置
 */
class ShareClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	ShareClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		GeoPoint center = view.mapView.getMapCenter();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Coordinates are held in 1e-5 degrees, so dividing by 1e5 turns 11639750 into 116.3975;
		// longitude goes into the format string before latitude.
		intent.putExtra(Intent.EXTRA_TEXT, view.getContext().getString(R.string.map_view_share_text,
				center.getLongitudeE5() / 1e5, center.getLatitudeE5() / 1e5));
		view.getContext().startActivity(Intent.createChooser(intent, null));
	}
}
