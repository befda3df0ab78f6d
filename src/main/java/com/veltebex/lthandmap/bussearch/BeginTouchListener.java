/*
 * On each touch down, refreshes the suggestion adapter for the start or end field and opens that
 * field's drop-down when it has entries.
 */
package com.veltebex.lthandmap.bussearch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/** Touching the start field (EndTouchListener: the end field) offers the stored places. */
class BeginTouchListener implements View.OnTouchListener {

	private final BusEditActivity activity;
	private final boolean start;

	BeginTouchListener(BusEditActivity activity) {
		this(activity, true);
	}

	BeginTouchListener(BusEditActivity activity, boolean start) {
		this.activity = activity;
		this.start = start;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The start field passes 0 and the end field -1.
			activity.refreshSuggestions(start ? 0 : -1);
			AutoCompleteTextView input = start ? activity.beginInput : activity.endInput;
			if (activity.suggestAdapter.getCount() > 0) {
				input.showDropDown();
			}
		}
		// Returning false lets the field handle the touch as usual, such as taking focus.
		return false;
	}
}
