/*
 * Lists the user's favorite businesses through ScrollPageListActivity, using the same request,
 * fetch and adapter hooks as the other user lists. Tapping an item opens its detail page for a
 * result. A RESULT_OK from that page reloads the list from page 1, while other results are
 * forwarded to the adapter.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.CompanyListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class UserFavoriteActivity extends ScrollPageListActivity<LbsItem>{

	private View mViewNull;
	/**
	 * Tells returns from the detail page apart from requests the adapter starts itself, which
	 * onActivityResult forwards to it.
	 */
	private final int REQ_CODE_DETAIL = 3001;
	private CompanyListAdapter mCompanyListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_favorite);
		mViewNull = findViewById(R.id.ViewNull);
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "prodUserFavoriteApiService");
		hashParams.put("method", "selectProdUserFavoriteList");
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
	}

	@Override
	protected BaseAdapter<LbsItem> getAdapter(
			List<LbsItem> dataList) {
		// Kept in a field so onActivityResult can forward results to the most recently created
		// adapter.
		mCompanyListAdapter = new CompanyListAdapter(mContext, dataList, false);
		return mCompanyListAdapter;
	}

	@Override
	protected DataSet<LbsItem> getDataSet(
			
			HashMap<String, String> hashParams) throws Exception {
		return Accessor.selectProdUserFavoriteList(mContext, hashParams);
	}

	@Override
	protected void onListItemClick(LbsItem data) {
		CommTools.startDetailForResult(mContext, data.id, REQ_CODE_DETAIL);
	}

	@Override
	protected void updateNoDataUI() {
		mViewNull.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed returns are ignored for every request code, including those started
		// by the adapter.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQ_CODE_DETAIL) { // 从联表页跳到详情页返回
			startSearch(1);
		} else {
			mCompanyListAdapter.onActivityResult(requestCode, resultCode, intent);
		}

	}
	
}
