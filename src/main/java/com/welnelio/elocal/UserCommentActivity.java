/*
 * Shows the logged-in user's comments as a paged list built on ScrollPageListActivity:
 * updateSearchParams fills the request, getDataSet fetches a page, and getAdapter wraps the rows.
 * onCreate loads page 1, and an empty result reveals the ViewNull placeholder.
 */
package com.welnelio.elocal;

import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.CommentListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.UserComment;
import com.welnelio.elocal.util.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class UserCommentActivity extends ScrollPageListActivity<UserComment>{

	private View mViewNull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment);
		mViewNull = findViewById(R.id.ViewNull);
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// The common parameters go in first, so the service name, method and userId put after them
		// win on any shared key.
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "prodBizCommentApiService");
		hashParams.put("method", "selectProdBizCommentList");
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
	}

	@Override
	protected BaseAdapter<UserComment> getAdapter(
			List<UserComment> dataList) {
		return new CommentListAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<UserComment> getDataSet(
			HashMap<String, String> hashParams) throws Exception {
		return Accessor.getDetailCommentList(mContext, hashParams);
	}

	/**
	 * Tapping a comment does nothing.
	 */
	@Override
	protected void onListItemClick(UserComment data) {
		
	}

	@Override
	protected void updateNoDataUI() {
		mViewNull.setVisibility(View.VISIBLE);
	}

	
	
}
