/*
 * Shows the user's points in two parts. GetUserIntegralTask fetches the totals for three header
 * fields, while the paged list from ScrollPageListActivity loads point records of type "1". Both
 * start in onCreate and run independently of each other. The header changes only when the service
 * answers with result code "00".
 */
package com.welnelio.elocal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.welnelio.elocal.adapter.BaseAdapter;
import com.welnelio.elocal.adapter.UserIntegralListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.UserIntegral;
import com.welnelio.elocal.model.UserIntegralInfo;
import com.welnelio.elocal.util.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class UserIntegralActivity extends ScrollPageListActivity<UserIntegral> {

	private TextView mTotalTv;
	private TextView mCanUseTv;
	private TextView mUgcTv;
	private GetUserIntegralTask mGetUserIntegralTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_integral);
		mTotalTv = (TextView) findViewById(R.id.TvTotleIntegral);
		mCanUseTv = (TextView) findViewById(R.id.TvCanUseIntegral);
		mUgcTv = (TextView) findViewById(R.id.TvUgcIntegral);
		if (mGetUserIntegralTask != null) {
			mGetUserIntegralTask.cancel(true);
			mGetUserIntegralTask = null;
		}
		// The totals request runs alongside the first page of records; neither waits for the other
		// to finish.
		mGetUserIntegralTask = new GetUserIntegralTask();
		mGetUserIntegralTask.execute();
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.putAll(Accessor.getCommonParams());
		hashParams.put("serviceName", "userIntegralApiService");
		hashParams.put("method", "getUserIntegralRecordByType");
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
		// The type filter is fixed, so the list never includes other record types.
		hashParams.put("type", "1");
	}

	@Override
	protected BaseAdapter<UserIntegral> getAdapter(
			List<UserIntegral> dataList) {
		return new UserIntegralListAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<UserIntegral> getDataSet(
			HashMap<String, String> hashParams) throws Exception {
		return Accessor.getUserIntegralRecordByType(mContext, hashParams);
	}

	@Override
	protected void onListItemClick(UserIntegral data) {

	}

	/**
	 * Fetches the totals off the UI thread and applies them in onPostExecute on the UI thread. A
	 * null result, or any code other than "00", leaves the three text views unchanged.
	 */
	private class GetUserIntegralTask extends
			AsyncTask<Void, Void, UserIntegralInfo> {

		@Override
		protected UserIntegralInfo doInBackground(Void... params) {
			return Accessor.getUserIntegral(UserIntegralActivity.this, LoginUtil
					.getUserInfo(mContext).muid);
		}

		@Override
		protected void onPostExecute(UserIntegralInfo result) {
			if (result != null && result.result != null
					&& result.result.equals("00")) {
				// Prefixing with "" turns each value into a String for setText.
				mTotalTv.setText("" + result.totleIntegral);
				mCanUseTv.setText("" + result.canUseIntegral);
				mUgcTv.setText("" + result.ugcIntegral);
			}
		}
	}

}
