/*
 * Opens the search box's suggestion drop-down when the box is touched.
 */
package com.veltebex.lthandmap.poisearch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/** Touching the search box offers the keywords searched before. */
class SearchTouchListener implements View.OnTouchListener {

	SearchTouchListener(MyStationSearchActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AutoCompleteTextView input = (AutoCompleteTextView) v;
		// Acts only on ACTION_DOWN and only when the adapter holds entries, so an empty history
		// shows nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && input.getAdapter().getCount() > 0) {
			input.showDropDown();
		}
		// Returning false lets the box handle the touch as usual, such as taking focus and placing
		// the cursor.
		return false;
	}
}
