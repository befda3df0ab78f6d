/*
 * Lists the logged-in customer's orders, page by page, through the ScrollPageListActivity hooks.
 * Each request carries common params plus the order-paging service and the customer id. Tapping an
 * order opens OrderDetailActivity for a result, and a RESULT_OK reply reloads from the start.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.OrderListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.Order;
import com.welnelio.elocal.util.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends ScrollPageListActivity<Order> {
	/**
	 * Request code for OrderDetailActivity, matched in onActivityResult.
	 */
	private final int REQ_CODE_DETAIL = 3001;
	private View mViewNull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		// Made visible by updateNoDataUI when a search yields no orders.
		mViewNull = findViewById(R.id.ViewNull);

		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// The common params go in first, so the specific keys put below win over any common key
		// with the same name.
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "orderApiService");
		hashParams.put("method", "getOrderByPage");
		hashParams.put("custId", LoginUtil.getUserInfo(mContext).custId);
	}

	@Override
	protected BaseAdapter<Order> getAdapter(List<Order> dataList) {
		return new OrderListAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<Order> getDataSet(HashMap<String, String> hashParams)
			throws Exception {
		return Accessor.getOrderByPage(mContext, hashParams);
	}

	@Override
	protected void updateNoDataUI() {
		mViewNull.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onListItemClick(Order data) {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra("OrderId", data.orderId);
		// Opened for a result so that a cancel done on the detail screen can refresh this list.
		mContext.startActivityForResult(intent, REQ_CODE_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK, which OrderDetailActivity sets after a successful cancel, triggers
		// startSearch(1); backing out without cancelling leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_DETAIL:
				startSearch(1);
				break;
			}
		}
	}

}
