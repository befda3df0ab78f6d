/*
 * Differs from BeginLocateClickListener only by the string resource bus_choose_end given to its
 * constructor.
 */
package com.veltebex.lthandmap.bussearch;

import com.welnelio.elocal.R;

class EndLocateClickListener extends BeginLocateClickListener {

	EndLocateClickListener(BusEditActivity activity) {
		super(activity, R.string.bus_choose_end);
	}
}
