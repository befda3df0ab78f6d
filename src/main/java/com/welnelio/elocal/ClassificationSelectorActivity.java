package com.welnelio.elocal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnelio.elocal.ui.TitleView;

import java.util.ArrayList;

/**
 * Lists the entries of R.array.add_classification for selection. The submit row stays hidden.
 */
public class ClassificationSelectorActivity extends Activity implements View.OnClickListener { 
	private ListView listView;
	String[] classifications;
	ArrayList items; 		
	private LinearLayout submitLayout;	
	BaseAdapter adapter = new ClassificationAdapter(this);
	
	private void initTitle() {
		TitleView tv = (TitleView) findViewById(R.id.title_bar);
		tv.setLeftButton(0, false);
		tv.setTitleText(getString(R.string.merchant_corrention_classification_selector));
	}		
			
	/**
	 * 设置确定按钮的可视性
	 */
	private void setSubmitVisibility(int visibility) {
		submitLayout.setVisibility(visibility);
	}
	
	private void initList() {
		submitLayout = (LinearLayout)findViewById(R.id.layout_submit_btn);
		setSubmitVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.datelist);
		listView.setAdapter(adapter);
		listView.setOnItemSelectedListener(new ItemSelectedListener(this));		
		listView.setOnItemClickListener(new ItemClickListener(this));
	}		
	
	private void loadClassifications() {
		classifications = this.getResources().getStringArray(R.array.add_classification);
		// The list is built only once and reused when it is already filled.
		if(items == null) {
			items = new ArrayList();
			for (int i = 0; i < classifications.length; i++) {
				items.add(classifications[i]);
			}
		}		
	}
	
	/**
	 * Twelve icons in a fixed order.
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
		// Must run before initList, since the adapter set there works from this data.
		loadClassifications();
		initTitle();
		initList();
	}
}
