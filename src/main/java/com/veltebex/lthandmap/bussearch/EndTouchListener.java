/*
 * Differs from BeginTouchListener only by the false passed to its constructor.
 */
package com.veltebex.lthandmap.bussearch;

class EndTouchListener extends BeginTouchListener {

	EndTouchListener(BusEditActivity activity) {
		super(activity, false);
	}
}
