/*
 * Mutates StationActivity's fields and views directly: city and district names, the marked
 * address, which list is visible, and the map centre and zoom. Picks from results or bookmarks go
 * through mark, which also switches to the map tab, while map taps only set the address text.
 */
package com.veltebex.lthandmap.station;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veltebex.lthandmap.poisearch.ResultAdapter;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiItem;
import com.welnelio.elocal.R;
import com.welnelio.elocal.StationPointOverlay;

import java.util.List;
import java.util.Map;

/**
 * The place picker's events: history shown (7) or results (8), a place picked from the results (9),
 * the bookmarks (10) or the map (StationPointOverlay.MSG_PICKED), a city picked (11), the map
 * centre known or moved (12, the map's 4012/4013), the search's places (SEARCH_RESULT).
 */
class StationHandler extends Handler {
	static final int SEARCH_RESULT = 1;

	private final StationActivity activity;

	StationHandler(Activity context, StationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7:
		case 8:
			// 7 shows history and hides results; 8 does the reverse.
			activity.historyList.setVisibility(msg.what == 7 ? View.VISIBLE : View.GONE);
			activity.searchResultList.setVisibility(msg.what == 7 ? View.GONE : View.VISIBLE);
			break;
		case 9:
			PoiItem item = (PoiItem) msg.obj;
			mark(item.getTitle(), item.getPoint());
			break;
		case 10:
			Map bookmark = (Map) msg.obj;
			// lat and lng must be set and numeric; a missing one throws.
			mark((String) bookmark.get("name"), new GeoPoint(((Number) bookmark.get("lat")).intValue(),
					((Number) bookmark.get("lng")).intValue()));
			break;
		case StationPointOverlay.MSG_PICKED:
			GeoPoint p = (GeoPoint) msg.obj;
			// E5 values divided by 1E5 give degrees, e.g. 3990000 becomes 39.9, formatted into the
			// station_map_point string.
			activity.markAddress = activity.getString(R.string.station_map_point, p.getLatitudeE5() / 1E5,
					p.getLongitudeE5() / 1E5);
			break;
		case 11:
			Bundle city = (Bundle) msg.obj;
			activity.cityName = city.getString("city");
			activity.districtName = city.getString("child");
			activity.cityView.setText(activity.districtName);
			activity.mapView.getController().setCenter(new GeoPoint(city.getInt("lat"), city.getInt("lon")));
			activity.mapView.getController().setZoom(city.getInt("scale"));
			break;
		case 12:
		case 4012:
		case 4013:
			// 12 carries its own point; for the map's 4012 and 4013 the current map centre is
			// used. A null name leaves the previous city shown.
			String name = activity.getCityName(msg.what == 12 ? (GeoPoint) msg.obj : activity.mapView.getMapCenter());
			if (name != null) {
				activity.cityName = name;
				activity.cityView.setText(name);
			}
			break;
		case SEARCH_RESULT:
			// Dismissed first whatever the outcome, since SearchTask sends this message even after
			// a failure.
			activity.progressDialog.dismiss();
			List places = (List) msg.obj;
			if (places == null || places.isEmpty()) {
				Toast.makeText(activity, R.string.search_no_result, Toast.LENGTH_SHORT).show();
			} else {
				activity.searchResultList.setAdapter(new ResultAdapter(activity, places));
			}
			break;
		default:
			break;
		}
	}

	/** The picked place is the marked address, shown on the map. */
	private void mark(String name, GeoPoint point) {
		activity.markAddress = name;
		activity.stationOverlay.showOriginPoint(point, activity.mapView);
		// Checking the map button fires the group's listener, so the tab switch takes its usual
		// path.
		activity.mapView.getController().setCenter(point);
		((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.lt_station_map_radio_btn);
	}
}
