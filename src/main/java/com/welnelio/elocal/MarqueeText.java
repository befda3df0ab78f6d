/*
 * Holds a marquee text apart from the displayed text and schedules scrollTask on a Handler created
 * with the view, starting when the window becomes visible and stopping when it is hidden.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeText extends TextView {

	Runnable scrollTask = null;
	Runnable resetTask = null;
	int scrollPosition = 0;
	boolean scrolling = false;
	long startTime = 0;
	CharSequence marqueeText = null;
	int textWidth = 0;
	int scrollX = 0;
	int viewWidth = 0;

	private MarqueeListener marqueeListener = null;
	Handler handler = new Handler();

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollTask = new ScrollRunnable(this);
		resetTask = new ResetRunnable(this);
	}

	public void startScroll() {
		if (marqueeText != null) {
			// Nothing is scheduled until setMarqueeText has supplied text; the first step runs
			// after 75 ms.
			handler.postDelayed(scrollTask, 75);
		}
	}

	public void setMarqueeText(CharSequence text) {
		marqueeText = text;
	}

	/**
	 * Leaves scrollX at 0 with neither task pending, so a later startScroll starts from a reset
	 * state.
	 */
	public void stopScroll() {
		scrolling = false;
		scrollX = 0;
		handler.removeCallbacks(resetTask);
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The displayed text is cleared on every visibility change, visible or not.
		setText("");
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopScroll();
		} else if (visibility == View.VISIBLE) {
			startScroll();
		}
	}

	public void setMarqueeListen(MarqueeListener listener) {
		this.marqueeListener = listener;
	}
}
