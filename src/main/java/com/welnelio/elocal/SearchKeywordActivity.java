/*
 * Lets the user enter a keyword in a SearchControl, then opens CompanyListActivity with it and
 * finishes, so going back skips this screen.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnelio.elocal.view.SearchControl;

public class SearchKeywordActivity extends BaseActivity {
	private SearchControl mSc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_keyword);

		mSc = (SearchControl) findViewById(R.id.sc);

		mSc.setOnSearchClickListener(new SearchControl.OnSearchClickListener() {

			@Override
			public void onSearchClick(String keyword) {
				CompanyListActivity.start(SearchKeywordActivity.this, keyword);
				SearchKeywordActivity.this.finish();
			}
		});

	}

	/**
	 * Launches this screen with no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SearchKeywordActivity.class);
		context.startActivity(intent);

	}

}
