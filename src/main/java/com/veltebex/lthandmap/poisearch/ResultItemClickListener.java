/*
 * Handles row taps in two modes, fixed by which constructor was used, so exactly one of detail and
 * station is set. In detail mode the row's item is a Bundle, passed as extras to the coupon detail
 * screen, which is opened by class name. In station mode a PoiItem moves the shared map view to
 * its point and the screen closes with result 1028.
 */
package com.veltebex.lthandmap.poisearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.veltebex.mapapi.PoiItem;
import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.VeltebexHandmapActivity;

/**
 * A row picked: a coupon near the place opens its details (SearchResultActivity); a place found
 * becomes the map's centre (MyStationSearchActivity, result 1028).
 */
class ResultItemClickListener implements AdapterView.OnItemClickListener {

	private final SearchResultActivity detail;
	private final MyStationSearchActivity station;

	ResultItemClickListener(SearchResultActivity detail) {
		this.detail = detail;
		this.station = null;
	}

	ResultItemClickListener(MyStationSearchActivity station) {
		this.detail = null;
		this.station = station;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through parent, so in station mode a row whose data is null or not a
		// PoiItem does nothing.
		Object item = parent.getItemAtPosition(position);
		if (detail != null) {
			detail.startActivity(new Intent().setClassName(detail, "com.renvelin.ads.ui.CouponDetailActivity")
					.putExtras((Bundle) item));
		} else if (item instanceof PoiItem) {
			((VeltebexGlobalApplication) station.getApplication()).getMapView().getController()
					.animateTo(((PoiItem) item).getPoint());
			// The result is set before finish() so that the caller receives 1028.
			station.setResult(1028, new Intent(station, VeltebexHandmapActivity.class));
			station.finish();
		}
	}
}
