/*
 * Result page for a coupon search. The list shows CouponStore's coupons through CouponListAdapter,
 * and item taps go to CouponItemClickListener. A search bar is built with a SearchTypeListener but
 * hidden. A footer button for more results appears only when the Intent reports remaining results.
 * The city and zoom level from the Intent are kept in fields, and showProgress() puts up a spinner
 * dialog.
 */
package com.renvelin.ads.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.renvelin.lbswm.ui.CommentFooterView;
import com.renvelin.lbswm.ui.SearchBar;

/**
 * @Description: 搜索优惠劵结果页面
 */
public class SearchCouponActivity extends Activity {

	String searchKeyword;
	LoadingDialog progressDialog;
	private SearchBar searchBar;
	private LinearLayout searchBarLayout;
	private LinearLayout resultLayout;
	private ListView resultList;
	CouponListAdapter adapter;
	CommentFooterView footerView;
	private int zoomLevel;
	String city;

	/**
	 * Each call builds a new dialog and replaces the field's reference, so only the latest one can
	 * be dismissed through progressDialog.
	 */
	final void showProgress() {
		 progressDialog = new LoadingDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在查找优惠券\n");
		progressDialog.show(); // 显示
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loong_search_coupon);

		// A missing extra gives 0, which leaves the footer button hidden below.
		int remainNum = getIntent().getIntExtra("remainNum", 0);

		city = getIntent().getStringExtra("city");

		zoomLevel = getIntent().getIntExtra("zoomLevel", 0);

		adapter = new CouponListAdapter(SearchCouponActivity.this,
				com.renvelin.ads.data.CouponStore.getCoupons());

		searchBarLayout = (LinearLayout) findViewById(R.id.search_bar_layout);
		SearchTypeListener searchTypeListener = new SearchTypeListener(this);
		searchBar = new SearchBar(this, searchTypeListener);
		searchBarLayout.addView(searchBar);
		searchBarLayout.setVisibility(View.GONE);

		resultLayout = (LinearLayout) findViewById(R.id.search_res_layout);
		resultList = (ListView) findViewById(R.id.search_res_list);

		footerView = new CommentFooterView(this);
		footerView.setButtonOnClickListener(new FooterClickListener(this));
		// The footer is added before setAdapter, which older ListView versions require; the false
		// argument makes it unselectable.
		resultList.addFooterView(footerView, null, false);
		// Hidden only for now; the final visibility is decided from remainNum below.
		footerView.setButtonVisible(false);// 隐藏按钮
		resultList.setAdapter(adapter);

		resultList.setOnItemClickListener(new CouponItemClickListener(this));

		// For example, remainNum 3 shows the load-more button, while 0 or a missing extra hides
		// it.
		if (remainNum > 0)
			footerView.setButtonVisible(true);
		else
			footerView.setButtonVisible(false);
	}
}
