package com.veltebex.lthandmap.city;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

/** The centre key on the focused header row picks the whole country, as a click does. */
class ListKeyListener implements View.OnKeyListener {

	private final ProSelectActivity activity;

	ListKeyListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& event.getAction() == KeyEvent.ACTION_UP
				&& ((ExpandableListView) v).getSelectedItemPosition() == 0) {
			return activity.headerText.performClick();
		}
		return false;
	}
}
