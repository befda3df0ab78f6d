/*
 * Binds each PoiItem to one row: the formatted title goes to infolist_name and the snippet to
 * infolist_address.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltebex.mapapi.PoiItem;
import com.welnelio.elocal.PoiTextUtil;
import com.welnelio.elocal.R;

import java.util.List;

/** Places found (PoiItem) a row each, name and address; a row's item is its PoiItem. */
public class ResultAdapter extends ArrayAdapter<PoiItem> {

	public ResultAdapter(Activity activity, List items) {
		// The superclass never inflates resource 0, because getView builds the rows itself.
		super(activity, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; both text fields are overwritten every time, so no stale
		// text remains.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.lt_poilist_item, parent, false);
		((TextView) view.findViewById(R.id.infolist_name)).setText(PoiTextUtil.formatTitle(getItem(position).getTitle()));
		((TextView) view.findViewById(R.id.infolist_address)).setText(getItem(position).getSnippet());
		return view;
	}
}
