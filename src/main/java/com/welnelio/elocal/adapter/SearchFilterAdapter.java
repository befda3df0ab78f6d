package com.welnelio.elocal.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search history list that filters as the user types. Unlike ArrayAdapter's own filter, which
 * matches word prefixes, an entry matches when it contains the typed text anywhere, ignoring case.
 * Empty text shows every entry. The rows show the entries in the given text view of the given
 * layout, as ArrayAdapter does.
 */
public class SearchFilterAdapter extends ArrayAdapter<String> {

	private final Object mLock = new Object();
	/** Every entry, in the caller's order; the adapter's own list holds the current matches. */
	private final List<String> mAllItems;
	private SearchFilter mFilter;

	public SearchFilterAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId,
				new ArrayList<String>(objects != null ? objects
						: new ArrayList<String>()));
		mAllItems = new ArrayList<String>(objects != null ? objects
				: new ArrayList<String>());
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new SearchFilter();
		}
		return mFilter;
	}

	private class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<String> all;
			synchronized (mLock) {
				all = new ArrayList<String>(mAllItems);
			}
			List<String> matches;
			if (constraint == null || constraint.length() == 0) {
				matches = all;
			} else {
				String key = constraint.toString().toLowerCase(Locale.getDefault());
				matches = new ArrayList<String>();
				for (String item : all) {
					if (item != null
							&& item.toLowerCase(Locale.getDefault()).contains(key)) {
						matches.add(item);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<String> matches = (List<String>) results.values;
			setNotifyOnChange(false);
			clear();
			if (matches != null) {
				for (String item : matches) {
					add(item);
				}
			}
			// notifyDataSetChanged also turns notify-on-change back on.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
