/*
 * Builds the expandable list from the picker's groupData and childData. It paints one child,
 * chosen through setSelected, with the pressed background and every other child with the normal
 * one.
 */
package com.veltebex.lthandmap.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import com.welnelio.elocal.R;

/**
 * Provinces as groups and their cities as children, from the picker's groupData and childData
 * ("NAME" of each map). The selected child is drawn highlighted.
 */
class CityExpandableAdapter extends SimpleExpandableListAdapter {
	/**
	 * The value -1 means no child is selected, so no row matches.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	CityExpandableAdapter(Context context, ProSelectActivity activity) {
		// Groups and children both show their map's "NAME" value in text1 and differ only by
		// layout.
		super(context, activity.groupData, R.layout.lt_city_group_item, new String[] { "NAME" },
				new int[] { android.R.id.text1 }, activity.childData, R.layout.lt_city_child_item,
				new String[] { "NAME" }, new int[] { android.R.id.text1 });
	}

	/**
	 * Only stores the indexes. The list shows the change once its rows are drawn again.
	 */
	void setSelected(int group, int child) {
		selectedGroup = group;
		selectedChild = child;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// The background is set on every call because recycled views would otherwise keep an old
		// highlight.
		view.setBackgroundResource(groupPosition == selectedGroup && childPosition == selectedChild
				? R.drawable.lt_list_pressed_two : R.drawable.lt_list_normal);
		return view;
	}
}
