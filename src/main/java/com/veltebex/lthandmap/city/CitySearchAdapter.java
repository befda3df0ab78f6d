package com.veltebex.lthandmap.city;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestions for the typed city: the names that start with the text (ArrayAdapter's filter).
 */
class CitySearchAdapter extends ArrayAdapter<String> {

	CitySearchAdapter(Context context, int layout, List<String> names, List<String> ids) {
		super(context, layout, names);
	}
}
