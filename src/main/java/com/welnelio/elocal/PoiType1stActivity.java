/*
 * Shows the first-level POI type list and hands the user's final choice back to its caller.
 * onCreate starts GetPoiTypeTask, which fetches the list off the main thread. In onPostExecute the
 * task stores the list in mDataList and binds it to the ListView. Tapping a row opens
 * PoiType2ndActivity for that type. When that screen returns RESULT_OK, its result Intent is
 * passed up unchanged through setResult and this screen finishes, so the caller receives the
 * second-level choice.
 */
package com.welnelio.elocal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welnelio.elocal.adapter.PoiTypeAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.PoiTypeInfo;

import java.util.List;

/** POI一级分类 */
public class PoiType1stActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the second-level screen's reply.
	 */
	private final int REQ_CODE_POI_TYPE_SELECT = 0;

	private ListView mLv;
	private PoiTypeAdapter mDataAdapter;
	/**
	 * Null until the first non-empty fetch succeeds; onItemClick indexes into it.
	 */
	private List<PoiTypeInfo> mDataList;
	private GetPoiTypeTask mGetPoiTypeTask;// 获取分类列表的异步任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_type);

		mLv = (ListView) findViewById(R.id.lv);
		mLv.setOnItemClickListener(this);

		if (mGetPoiTypeTask != null
				&& mGetPoiTypeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetPoiTypeTask.cancel(true);
		}
		mGetPoiTypeTask = new GetPoiTypeTask();
		mGetPoiTypeTask.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// If the second-level screen is cancelled, this screen stays open so the user can pick
		// another first-level type.
		case REQ_CODE_POI_TYPE_SELECT:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}

			break;
		}
	}

	/** 获取一级分类列表 */
	private class GetPoiTypeTask extends AsyncTask<Void, Void, DataSet<PoiTypeInfo>> {

		private ProgressDialog mPd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(PoiType1stActivity.this, "提示", "加载中...");
		}

		@Override
		protected DataSet<PoiTypeInfo> doInBackground(Void... params) {
			return Accessor.requestPoiType1st(mContext);
		}

		@Override
		protected void onPostExecute(DataSet<PoiTypeInfo> result) {
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// A null result, a null list and an empty list all lead to the same error toast, and
			// any list already shown stays in place.
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				mDataList = result.getList();
				if (mDataAdapter == null) {
					mDataAdapter = new PoiTypeAdapter(mContext, mDataList, 0);
					mLv.setAdapter(mDataAdapter);
				} else {
					mDataAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(mContext, "发生错误，请稍后...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The size check ignores positions past the end of the list; for example, position 5 with
		// 5 items does nothing.
		if (mDataList.size() > position) {
			Intent i = new Intent(mContext, PoiType2ndActivity.class);
			i.putExtra("poiType", mDataList.get(position));
			startActivityForResult(i, REQ_CODE_POI_TYPE_SELECT);
		}
	}

}
