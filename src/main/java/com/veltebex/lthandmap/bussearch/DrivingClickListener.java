/*
 * Passes "Nav", so TransitClickListener.next calculates a car route, not a bus search.
 */
package com.veltebex.lthandmap.bussearch;

class DrivingClickListener extends TransitClickListener {

	DrivingClickListener(BusEditActivity activity) {
		super(activity, "Nav");
	}
}
