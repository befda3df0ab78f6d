/*
 * Behaves as its parent: dismissing the dialog interrupts the given thread while it is still
 * alive.
 */
package com.veltebex.lthandmap.bussearch;

class FindBusDismissListener extends CalculateRouteDismissListener {

	FindBusDismissListener(BusEditActivity activity, Thread thread) {
		super(activity, thread);
	}
}
