package com.veltebex.lthandmap.city;

import android.view.View;
import android.widget.ExpandableListView;

/** A city picked from the list is confirmed as if its name had been typed. */
class ChildClickListener implements ExpandableListView.OnChildClickListener {

	private final ProSelectActivity activity;

	ChildClickListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CityInfo province = (CityInfo) ProSelectActivity.provinces.get(groupPosition);
		CityInfo city = (CityInfo) ProSelectActivity.cities.get(province.groupStart + childPosition);
		activity.searchText.setText(city.name);
		activity.confirmCity();
		return true;
	}
}
