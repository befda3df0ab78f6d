/*
 * Lists the logged-in user's UGC items page by page through the ScrollPageListActivity hooks.
 * updateSearchParams builds the request from the common parameters, a fixed service and method
 * name and the user's muid. getDataSet fetches data with those parameters, getAdapter wraps the
 * rows in UgcListAdapter, and updateNoDataUI reveals the empty-state view.
 */
package com.welnelio.elocal;

import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.UgcListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.UgcItem;
import com.welnelio.elocal.util.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class UgcListActivity extends ScrollPageListActivity<UgcItem> {
	private View mViewNull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugc_list);
		// Looked up before the search starts so updateNoDataUI has a view to show.
		mViewNull = findViewById(R.id.ViewNull);

		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "ugcDataApiService");
		hashParams.put("method", "getUgcDataDtlList");
		// Requires a logged-in user; SettingsActivity opens this screen only when LoginUtil
		// reports a login.
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
	}
	
	@Override
	protected BaseAdapter<UgcItem> getAdapter(List<UgcItem> dataList) {
		return new UgcListAdapter(mContext, dataList);
	}

	@Override
	protected void onListItemClick(UgcItem data) {
		
	}

	@Override
	protected DataSet<UgcItem> getDataSet(HashMap<String, String> hashParams) throws Exception {
		return Accessor.getUgcByPage(mContext, hashParams);
	}
	
	@Override
	protected void updateNoDataUI() {
		mViewNull.setVisibility(View.VISIBLE);
	}

}
