/*
 * Adds a distance text to each row built by ResultAdapter, measured from a reference point fixed
 * at construction.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltebex.mapapi.GeoPoint;
import com.welnelio.elocal.R;

import java.util.List;

/** Search results with the distance from the reference point ("unknown" without one). */
class PoiListAdapter extends ResultAdapter {
	private final GeoPoint reference;

	PoiListAdapter(Activity activity, List items, GeoPoint reference) {
		super(activity, items);
		this.reference = reference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String distance = getContext().getString(R.string.user_info_unknown);
		if (reference != null) {
			// The int cast truncates fractional metres.
			int metres = (int) reference.getDistanceTo(getItem(position).getPoint());
			// Above 1000 m the distance shows in km with one decimal, otherwise in whole metres.
			// For example, 1234 becomes "1.2" plus the km string, while exactly 1000 stays "1000"
			// plus the metre string. String.format uses the default locale, so the separator may
			// be a comma.
			distance = metres > 1000 ? String.format("%.1f", metres / 1000.0) + getContext().getString(R.string.km)
					: metres + getContext().getString(R.string.metre);
		}
		((TextView) view.findViewById(R.id.infolist_distance)).setText(distance);
		return view;
	}
}
