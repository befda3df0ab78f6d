package com.veltebex.lthandmap.city;

import android.view.MotionEvent;
import android.view.View;

import com.welnelio.elocal.R;

/** The header row is highlighted while it is pressed; the click itself is left to the click listener. */
class HeaderTouchListener implements View.OnTouchListener {

	private final ProSelectActivity activity;

	HeaderTouchListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.headerText.setBackgroundResource(R.drawable.lt_list_pressed_two);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL && activity.selectedGroup != -2) {
			activity.headerText.setBackgroundResource(R.drawable.lt_list_normal);
		}
		return false;
	}
}
