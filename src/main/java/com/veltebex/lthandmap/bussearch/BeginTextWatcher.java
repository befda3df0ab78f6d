package com.veltebex.lthandmap.bussearch;

import android.text.Editable;
import android.text.TextWatcher;

import com.welnelio.elocal.VeltebexGlobalApplication;

/**
 * A changed start text (EndTextWatcher: end text) is the new place name; its point is no longer
 * known and is searched for when the route is planned.
 */
class BeginTextWatcher implements TextWatcher {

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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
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
