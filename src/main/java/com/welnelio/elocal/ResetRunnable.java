/*
 * Resets the marquee's stored offset and its view scroll together, then queues the scroll task
 * again after 1000 ms.
 */
package com.welnelio.elocal;

/**
 * 滚到头后回到开头，停一秒再滚
 */
class ResetRunnable implements Runnable {

	private final MarqueeText text;

	ResetRunnable(MarqueeText text) {
		this.text = text;
	}

	public void run() {
		text.scrollX = 0;
		text.scrollTo(0, 0);
		text.handler.postDelayed(text.scrollTask, 1000);
	}
}
