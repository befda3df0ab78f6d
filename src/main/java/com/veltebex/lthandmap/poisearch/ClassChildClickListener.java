/*
 * Looks up the tapped child in the activity's class list by group and child position, then starts
 * a class search in the current search type.
 */
package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;

/** A kind picked from a class is searched for as a category. */
class ClassChildClickListener implements ExpandableListView.OnChildClickListener {

	private final MainSearchActivity activity;

	ClassChildClickListener(MainSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each group of classList is itself a list, and the child position indexes into it.
		String kind = (String) ((List) activity.classList.get(groupPosition)).get(childPosition);
		activity.startSearchThread(activity.searchType, kind, kind, "class", "");
		// Returning true tells the list that the click is handled.
		return true;
	}
}
