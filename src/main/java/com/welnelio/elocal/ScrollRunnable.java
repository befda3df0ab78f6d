/*
 * The first run sets and measures the text, records both widths and the start time, and marks the
 * text as scrolling. Text that fits in the view never scrolls. Otherwise each run moves 2 px and
 * queues itself again until the end is reached.
 */
package com.welnelio.elocal;

import android.os.SystemClock;

/**
 * 滚动一步：首步显示并量出文字，之后每 75 ms 左移 2 px，到头后交给 ResetRunnable
 */
class ScrollRunnable implements Runnable {

	private final MarqueeText text;

	ScrollRunnable(MarqueeText text) {
		this.text = text;
	}

	public void run() {
		if (!text.scrolling) {
			text.setText(text.marqueeText);
			text.textWidth = (int) text.getPaint().measureText(text.getText().toString());
			text.viewWidth = text.getWidth();
			text.scrollX = 0;
			text.scrolling = true;
			text.startTime = SystemClock.uptimeMillis();
		}
		if (text.textWidth <= text.viewWidth) {
			return;
		}
		text.scrollX += 2;
		text.scrollTo(text.scrollX, 0);
		// Text 300 px wide in a 200 px view reaches offset 100 after 50 steps, then hands over to
		// the reset task.
		if (text.scrollX >= text.textWidth - text.viewWidth) {
			text.handler.postDelayed(text.resetTask, 1000);
		} else {
			text.handler.postDelayed(this, 75);
		}
	}
}
