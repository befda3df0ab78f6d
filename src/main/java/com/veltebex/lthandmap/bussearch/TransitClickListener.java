package com.veltebex.lthandmap.bussearch;

import android.view.View;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;

/**
 * Plans a bus route ("Bus"); DrivingClickListener a car route ("Nav"). Both places are kept in the
 * history; a place without a point is searched for first.
 */
class TransitClickListener implements View.OnClickListener {

	private final BusEditActivity activity;
	private final String routeText;

	TransitClickListener(BusEditActivity activity) {
		this(activity, "Bus");
	}

	TransitClickListener(BusEditActivity activity, String routeText) {
		this.activity = activity;
		this.routeText = routeText;
	}

	@Override
	public void onClick(View v) {
		String begin = activity.beginInput.getText().toString().trim();
		String end = activity.endInput.getText().toString().trim();
		if (begin.length() == 0 || end.length() == 0) {
			Toast.makeText(activity, begin.length() == 0 ? R.string.bus_input_start : R.string.bus_input_end,
					Toast.LENGTH_SHORT).show();
			return;
		}
		((VeltebexGlobalApplication) activity.getApplication()).setRouteText(routeText);
		activity.saveBusPoint(begin);
		activity.saveBusPoint(end);
		next(activity);
	}

	/** The next step of planning: find the start, then the end, then the route. */
	static void next(BusEditActivity activity) {
		if (activity.startPoint == null) {
			activity.searchPoint(activity.beginInput.getText().toString().trim(), 10);
		} else if (activity.endPoint == null) {
			activity.searchPoint(activity.endInput.getText().toString().trim(), 11);
		} else if ("Bus".equals(((VeltebexGlobalApplication) activity.getApplication()).getRouteText())) {
			activity.findBus();
		} else {
			activity.calculateRoute();
		}
	}
}
