/*
 * Lists merchant classifications from the add_classification array, each with the icon at the same
 * position in iconIds, and returns the tapped one to the caller. onCreate loads the strings into
 * items before initList attaches the adapter, because the adapter reads items for its count and
 * rows. The confirm-button layout stays hidden, so a single tap completes the choice and finishes
 * with RESULT_OK.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.ui.TitleView;

import java.util.ArrayList;

public class ClassificationSelectorActivity extends Activity implements View.OnClickListener { 
	private ListView listView;
	String[] classifications;
	ArrayList items; 		
	private LinearLayout submitLayout;	
	/**
	 * Built with the activity but reads items only when the list asks, which happens after
	 * onCreate has filled them.
	 */
	BaseAdapter adapter = new ClassificationAdapter(this);
	
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setLeftButton(0, false);
		titleView.setTitleText(getString(R.string.merchant_corrention_classification_selector));
	}		
			
	/**
	 * 设置确定按钮的可视性
	 */
	private void setSubmitVisibility(int visibility) {
		submitLayout.setVisibility(visibility);
	}
	
	private void initList() {
		submitLayout = (LinearLayout)findViewById(R.id.layout_submit_btn);
		// Hidden because a tap on a row already returns the choice.
		setSubmitVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.datelist);
		listView.setAdapter(adapter);
		listView.setOnItemSelectedListener(new ItemSelectedListener(this));		
		listView.setOnItemClickListener(new ItemClickListener(this));
	}		
	
	private void loadClassifications() {
		classifications = this.getResources().getStringArray(R.array.add_classification);
		// Filled only once; later calls reuse the existing list.
		if(items == null) {
			items = new ArrayList();
			for (int i = 0; i < classifications.length; i++) {
				items.add(classifications[i]);
			}
		}		
	}
	
	/**
	 * Indexed by list position in getView, so it needs at least as many entries as
	 * add_classification, or a row throws ArrayIndexOutOfBoundsException.
	 */
	int[] iconIds = new int[] {
			R.drawable.lt_search_restaurant, R.drawable.lt_search_hotel,
			R.drawable.lt_search_fun, R.drawable.lt_search_shop,
			R.drawable.lt_search_traffic, R.drawable.lt_search_financial,
			R.drawable.lt_search_hospital, R.drawable.lt_search_car,
			R.drawable.lt_search_culture, R.drawable.lt_search_life,
			R.drawable.lt_search_park, R.drawable.lt_search_goverment };
	
	@Override
	public void onClick(View v) {}
       
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.date_selecte); 
		loadClassifications();
		initTitle();
		initList();
	}

	/** The classifications, each with its icon. */
	static class ClassificationAdapter extends BaseAdapter {
		private final ClassificationSelectorActivity activity;

		ClassificationAdapter(ClassificationSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.items.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; new rows use the platform's single-text layout,
			// which is a TextView.
			TextView row = (TextView) (convertView != null ? convertView : activity.getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_1, parent, false));
			row.setText((String) getItem(position));
			// The icon goes on the left of the row's text.
			row.setCompoundDrawablesWithIntrinsicBounds(activity.iconIds[position], 0, 0, 0);
			return row;
		}
	}

	static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		ItemSelectedListener(ClassificationSelectorActivity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** The clicked classification goes back as "itemMsg" and "itemIndex". */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final ClassificationSelectorActivity activity;

		ItemClickListener(ClassificationSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("itemMsg", (String) activity.items.get(position));
			// The position matches the index AddMerchantActivity's own classification dialog uses
			// for the same array.
			intent.putExtra("itemIndex", position);
			// The caller's request-code-1 branch reads both extras only when the result is
			// RESULT_OK.
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}
}
