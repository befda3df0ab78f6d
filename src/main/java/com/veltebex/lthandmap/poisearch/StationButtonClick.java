/*
 * Same as SearchItemClickListener: a click calls the station screen's performSearch.
 */
package com.veltebex.lthandmap.poisearch;

class StationButtonClick extends SearchItemClickListener {

	StationButtonClick(MyStationSearchActivity activity) {
		super(activity);
	}
}
