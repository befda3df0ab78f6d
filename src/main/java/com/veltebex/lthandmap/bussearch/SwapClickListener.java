/*
 * Swaps the texts of the start and end fields and their points, on the activity and on the
 * application object alike.
 */
package com.veltebex.lthandmap.bussearch;

import android.view.View;

import com.veltebex.mapapi.GeoPoint;
import com.welnelio.elocal.VeltebexGlobalApplication;

/** Start and end change places, with their points. */
class SwapClickListener implements View.OnClickListener {

	private final BusEditActivity activity;

	SwapClickListener(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The start text is saved before it is overwritten below.
		String begin = activity.beginInput.getText().toString();
		GeoPoint startPoint = activity.startPoint;
		GeoPoint endPoint = activity.endPoint;
		// The false argument stops the drop-down from filtering while the texts move.
		activity.beginInput.setText(activity.endInput.getText().toString(), false);
		activity.endInput.setText(begin, false);
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
		activity.startPoint = endPoint;
		activity.endPoint = startPoint;
		// Null points are swapped as they are, so a place with no point still needs a search on
		// either side.
		app.setStartPoint(endPoint);
		app.setEndPoint(startPoint);
	}
}
