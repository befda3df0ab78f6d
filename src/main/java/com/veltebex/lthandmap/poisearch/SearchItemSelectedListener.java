package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.AdapterView;

/** A keyword highlighted in the drop-down is only taken when it is clicked. */
class SearchItemSelectedListener implements AdapterView.OnItemSelectedListener {

	SearchItemSelectedListener(MyStationSearchActivity activity) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
