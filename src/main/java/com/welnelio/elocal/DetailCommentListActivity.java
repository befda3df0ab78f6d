/*
 * Shows the full paged comment list for one item, leaving paging, the list view and the background
 * loading to ScrollPageListActivity. start puts the id under the extra key that onCreate reads,
 * and onCreate begins the first search at once. For each request, updateSearchParams fills in the
 * query parameters and getDataSet fetches the comments with them. Clicks on views and on list
 * items are ignored.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.DetailCommentListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.UserComment;

import java.util.HashMap;
import java.util.List;

public class DetailCommentListActivity extends
		ScrollPageListActivity<UserComment> implements View.OnClickListener {

	private String mDataId;
	private DataSet<UserComment> mDataSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_comment_list);
		// Must use the same key that start writes.
		mDataId = getIntent().getStringExtra("PoiId");
		startSearch(1);
	}

	@Override
	public void onClick(View v) {
	}

	public static void start(Context context, String poiId) {
		Intent intent = new Intent();
		intent.setClass(context, DetailCommentListActivity.class);
		intent.putExtra("PoiId", poiId);
		context.startActivity(intent);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// The common parameters go in first, so the service, method and poiId entries put after
		// them replace any that share a key.
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "prodBizCommentApiService");
		hashParams.put("method", "selectProdBizCommentList");
		hashParams.put("poiId", mDataId);
	}

	@Override
	protected BaseAdapter<UserComment> getAdapter(List<UserComment> dataList) {
		return new DetailCommentListAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<UserComment> getDataSet(HashMap<String, String> hashParams)
			throws Exception {
		// The last fetched set is also kept in mDataSet.
		mDataSet = Accessor.getDetailCommentList(mContext, hashParams);
		return mDataSet;
	}

	@Override
	protected void onListItemClick(UserComment data) {

	}

}
