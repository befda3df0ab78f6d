package com.veltebex.lthandmap.city;

import android.view.MotionEvent;
import android.view.View;

import com.welnelio.elocal.R;

/**
 * dispatchTouchEvent leaves the header's highlight alone (selectedGroup -2); once the list is
 * scrolled, the highlight goes too.
 */
class ListTouchListener implements View.OnTouchListener {

	private final ProSelectActivity activity;

	ListTouchListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && activity.selectedGroup == -2) {
			activity.headerText.setBackgroundResource(R.drawable.lt_list_normal);
			activity.selectedGroup = -1;
		}
		return false;
	}
}
