package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.ExpandableListView;

/** Opening a class remembers it; the list expands it as usual. */
class ClassGroupClickListener implements ExpandableListView.OnGroupClickListener {

	private final MainSearchActivity activity;

	ClassGroupClickListener(MainSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		activity.selectedIndex = groupPosition;
		return false;
	}
}
