package com.veltebex.lthandmap.login.ui;

import android.view.MotionEvent;
import android.view.View;

/** While a finger is on the hobby box, its own text scrolls, not the page around it. */
class AddressTouchListener implements View.OnTouchListener {

	AddressTouchListener(UserInfoActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		v.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return false;
	}
}
