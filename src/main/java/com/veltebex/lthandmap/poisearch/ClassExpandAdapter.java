/*
 * Builds an expandable list from the activity's class names and its per-class kind lists. Each
 * string is wrapped in a one-entry map under "NAME", and that key is bound to text1 in both the
 * group and child layouts.
 */
package com.veltebex.lthandmap.poisearch;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The classes of the class search as groups, their kinds as children. */
class ClassExpandAdapter extends SimpleExpandableListAdapter {

	ClassExpandAdapter(Context context, MainSearchActivity activity) {
		// Group i takes its children from the i-th inner list of classList, so classList must line
		// up with classNameList.
		super(context, names(activity.classNameList), R.layout.lt_city_group_item, new String[] { "NAME" },
				new int[] { android.R.id.text1 }, kinds(activity.classList), R.layout.lt_city_child_item,
				new String[] { "NAME" }, new int[] { android.R.id.text1 });
	}

	private static List<Map<String, String>> names(List names) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (Object name : names) {
			// Each element is cast to String, so a non-string entry throws ClassCastException.
			maps.add(Collections.singletonMap("NAME", (String) name));
		}
		return maps;
	}

	private static List<List<Map<String, String>>> kinds(List classes) {
		List<List<Map<String, String>>> kinds = new ArrayList<List<Map<String, String>>>();
		for (Object kindsOfClass : classes) {
			kinds.add(names((List) kindsOfClass));
		}
		return kinds;
	}
}
