package com.veltebex.lthandmap.bussearch;

import android.text.Editable;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.veltebex.lthandmap.util.AfterTextWatcher;

/**
 * A changed start text (EndTextWatcher: end text) is the new place name; its point is no longer
 * known and is searched for when the route is planned.
 */
class BeginTextWatcher extends AfterTextWatcher {

	private final BusEditActivity activity;
	private final boolean start;

	BeginTextWatcher(BusEditActivity activity) {
		this(activity, true);
	}

	BeginTextWatcher(BusEditActivity activity, boolean start) {
		this.activity = activity;
		this.start = start;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
		if (start && !text.equals(activity.beginText)) {
			activity.beginText = text;
			activity.startPoint = null;
			app.setStartPoint(null);
			app.setSearchKeyword(text);
		} else if (!start && !text.equals(activity.endText)) {
			activity.endText = text;
			activity.endPoint = null;
			app.setEndPoint(null);
			app.setSearchCity(text);
		}
	}
}
