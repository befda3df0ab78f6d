/*
 * Handles a tap in the start or end choice dialog and picks one of three paths by item index.
 * Index 1 closes the screen with the set-start or set-end result. Indexes above 1 copy the stored
 * place's text into the field. Index 0 uses the location overlay's last fix, and stores the point
 * both on the activity and on the application object.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MyLocationOverlay;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;

/**
 * A choice of the start or end dialog: my location (the last fix), a point picked on the map (the
 * map screen takes over with result 8 or 9), or a stored place.
 */
class ItemsClickListener implements DialogInterface.OnClickListener {

	private final BusEditActivity activity;

	ItemsClickListener(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Whether the choice is for the start or the end comes only from the title the dialog was
		// given, so both dialogs can share this one listener.
		boolean start = activity.titleResId == R.string.bus_choose_start;
		AutoCompleteTextView input = start ? activity.beginInput : activity.endInput;
		// Index 1 hands over to the map screen, so neither the field nor the points change here.
		if (which == 1) {
			activity.closeActivity(start ? Constant.iBusEditActivityResultSetStart : Constant.iBusEditActivityResultSetEnd);
		} else if (which > 1) {
			// The false argument keeps the drop-down from filtering and popping up. No point is
			// set, so planning searches for this place later.
			input.setText(activity.items[which], false);
		} else {
			VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
			MyLocationOverlay overlay = app.getLocationOverlay();
			// Either the overlay or its fix can be missing, and both cases lead to the same toast.
			Location fix = overlay == null ? null : overlay.getLastFix();
			// Without a fix the field and the points are left as they were.
			if (fix == null) {
				Toast.makeText(activity, R.string.bus_no_location, Toast.LENGTH_SHORT).show();
				return;
			}
			GeoPoint point = new GeoPoint((int) fix.getLatitude(), (int) fix.getLongitude());
			// The text is written only once a point exists, so the label never shows "my location"
			// without a point behind it.
			input.setText(activity.items[which], false);
			// Both copies are updated together so the activity and the application object agree on
			// the point.
			if (start) {
				activity.startPoint = point;
				app.setStartPoint(point);
			} else {
				activity.endPoint = point;
				app.setEndPoint(point);
			}
		}
	}
}
