/*
 * Adds nothing to BeginItemClickListener: same activity argument and no overrides.
 */
package com.veltebex.lthandmap.bussearch;

class EndItemClickListener extends BeginItemClickListener {

	EndItemClickListener(BusEditActivity activity) {
		super(activity);
	}
}
