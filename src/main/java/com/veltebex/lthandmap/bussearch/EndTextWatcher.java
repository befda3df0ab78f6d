/*
 * Differs from BeginTextWatcher only by the false passed to its constructor.
 */
package com.veltebex.lthandmap.bussearch;

class EndTextWatcher extends BeginTextWatcher {

	EndTextWatcher(BusEditActivity activity) {
		super(activity, false);
	}
}
