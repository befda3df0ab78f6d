/*
 * Fills one list with app records from the content provider, filtered by the checked tab and, once
 * channel data has arrived, by keyword. Tab changes come from selectTab or from the radio group,
 * and both end in refresh, which queries again and swaps the adapter's cursor. Nothing is queried
 * until a tab is selected, because tab starts at -1.
 */
package com.renvelin.lbswm.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.renvelin.lbswm.content.AppInfoContract;
import com.welnelio.elocal.R;

/**
 * The store's tabs over the app records the catalogue reply saved: 0 recommended (level above 0,
 * highest first), 1 all, 2 downloads under way or stopped, 3 downloaded. A channel
 * (str_app_type_keyword of the channel data) keeps the tabs to its apps. An app opens its details.
 */
public class TabController implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	/**
	 * Indexed by tab position; the null entry means no filter, so tab 1 lists every record unless
	 * a keyword is set.
	 */
	private static final String[] SELECTIONS = { "level > 0", null, "state IN (1, 4, 5, 6)", "state = 2" };

	private final UiMainActivity activity;
	private final View layout;
	private final RadioGroup tabs;
	private final InstalledAppAdapter adapter;
	private String keyword;
	private int tab = -1;

	public TabController(UiMainActivity activity) {
		this.activity = activity;
		layout = activity.findViewById(R.id.app_man_tab_layout);
		tabs = (RadioGroup) activity.findViewById(R.id.app_man_tabs);
		tabs.setOnCheckedChangeListener(this);
		ListView list = (ListView) activity.findViewById(R.id.app_man_list);
		list.setEmptyView(activity.findViewById(R.id.app_man_empty));
		adapter = new InstalledAppAdapter(activity, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public void setChannelData(Bundle channelData) {
		keyword = channelData.getString("str_app_type_keyword");
		refresh();
	}

	public void selectTab(int index) {
		if (index != tab) {
			tab = index;
			// tab is set before check(), so the onCheckedChanged callback that check() triggers
			// calls selectTab with the same index and returns without a second query.
			tabs.check(tabs.getChildAt(index).getId());
			refresh();
		}
	}

	public void setVisible(boolean visible) {
		layout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The current tab's apps are read anew. */
	public void refresh() {
		if (tab < 0) {
			return;
		}
		String where = SELECTIONS[tab];
		String[] args = null;
		if (keyword != null) {
			where = (where == null ? "" : where + " AND ") + "keyword = ?";
			args = new String[] { keyword };
		}
		Cursor c = activity.getContentResolver().query(AppInfoContract.CONTENT_URI, null, where, args,
				tab == 0 ? "level DESC, _id" : "_id");
		adapter.changeCursor(c);
	}

	public void destroy() {
		adapter.changeCursor(null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		selectTab(group.indexOfChild(group.findViewById(checkedId)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id the adapter reports is used as the app id.
		AppDetailsActivity.start(activity, (int) id);
	}
}
