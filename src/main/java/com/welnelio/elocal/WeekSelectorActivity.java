/*
 * Shows the week's days as a multiple-choice list and returns the chosen days as a boolean array
 * under "timerarray". The caller can pass an earlier selection in the same extra. Each row click
 * toggles one entry of selectedDays and redraws the list, and WeekAdapter reads that array to
 * check the rows. The add button puts the array in the result with RESULT_OK and closes the
 * screen. onCreate loads weekList before initViews because the adapter's count reads that list.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.welnelio.elocal.ui.TitleView;

import java.util.ArrayList;

public class WeekSelectorActivity extends Activity implements
		View.OnClickListener {

	ListView dateList;
	String weekNames[];
	ArrayList weekList;
	boolean selectedDays[];
	/**
	 * Created when the field initialises; it holds only the activity and reads weekList and
	 * selectedDays each time it is asked, so both may be filled in later.
	 */
	BaseAdapter adapter = new WeekAdapter(this);
	private Button addButton;

	private void readTimerArray() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The array may be null or have any length. The adapter indexes it by row position, so
			// a non-null array needs at least one entry per day in weeks_array.
			selectedDays = bundle.getBooleanArray("timerarray");
		}
	}

	private void setupTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setLeftButton(0, false);
		titleView.setTitleText(getString(R.string.add_merchant_choose_datas));
	}

	private void initViews() {
		addButton = (Button) findViewById(R.id.add_merchant_addr);
		addButton.setOnClickListener(this);
		dateList = (ListView) findViewById(R.id.datelist);
		dateList.setAdapter(adapter);
		dateList.setOnItemSelectedListener(new WeekItemSelectedListener(this));
		dateList.setOnItemClickListener(new WeekItemClickListener(this));
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, which re-reads selectedDays for each
	 * row's check mark.
	 */
	final void refreshList() {
		((BaseAdapter) dateList.getAdapter()).notifyDataSetChanged();
	}

	// 星期名称
	private void loadWeekNames() {
		weekNames = this.getResources().getStringArray(R.array.weeks_array);
		// Built only once; a later call refreshes weekNames but leaves the list as it is.
		if (weekList == null) {
			weekList = new ArrayList();
			for (int i = 0; i < weekNames.length; i++) {
				weekList.add(weekNames[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_merchant_addr:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// If the caller passed no array and no row was clicked, this puts null in the result.
			bundle.putBooleanArray("timerarray", this.selectedDays);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_selecte);
		// The names must be loaded before initViews attaches the adapter, because getCount reads
		// weekList.size().
		loadWeekNames();
		readTimerArray();
		setupTitle();
		initViews();
	}

	/** The days, each checked while selected. */
	static class WeekAdapter extends BaseAdapter {
		private final WeekSelectorActivity activity;

		WeekAdapter(WeekSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.weekList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.weekList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one; otherwise it inflates the platform's
			// checked-text row.
			CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : activity.getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
			row.setText((String) getItem(position));
			// A null array shows every row unchecked.
			row.setChecked(activity.selectedDays != null && activity.selectedDays[position]);
			return row;
		}
	}

	static class WeekItemSelectedListener implements AdapterView.OnItemSelectedListener {

		WeekItemSelectedListener(WeekSelectorActivity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** A click selects the day or clears it. */
	static class WeekItemClickListener implements AdapterView.OnItemClickListener {
		private final WeekSelectorActivity activity;

		WeekItemClickListener(WeekSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (activity.selectedDays == null) {
				// Allocated on the first click, with every day false and one entry per name in
				// weekList.
				activity.selectedDays = new boolean[activity.weekList.size()];
			}
			// Toggles only the clicked day; for example, clicking row 1 twice leaves it false
			// again.
			activity.selectedDays[position] = !activity.selectedDays[position];
			activity.refreshList();
		}
	}
}
