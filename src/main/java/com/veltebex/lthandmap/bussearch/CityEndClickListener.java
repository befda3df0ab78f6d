/*
 * Only the request code differs, so the end city's result comes back under 99999.
 */
package com.veltebex.lthandmap.bussearch;

class CityEndClickListener extends CityBeginClickListener {

	CityEndClickListener(BusEditActivity activity) {
		super(activity, 99999);
	}
}
