/*
 * Fills each list row from one map per plan: "planinfo" holds the list of line names and
 * "routelength" the text for the length.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.List;
import java.util.Map;

/** One row a bus plan: its lines joined by arrows and its length. */
class RouteAdapter extends ArrayAdapter<Map> {

	RouteAdapter(Context context, List routes) {
		super(context, 0, routes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused instead of inflated again. Every field is rewritten below, so
		// nothing stale remains.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.lt_busplan_listitem, parent, false);
		// Example: at position 0 with planinfo [A, B], the row reads "1. A → B".
		Map route = getItem(position);
		((TextView) view.findViewById(R.id.plan_lines)).setText((position + 1) + ". "
				+ TextUtils.join(" → ", (List) route.get("planinfo")));
		((TextView) view.findViewById(R.id.plan_length)).setText((String) route.get("routelength"));
		return view;
	}
}
