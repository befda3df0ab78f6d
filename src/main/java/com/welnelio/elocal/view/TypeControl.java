/*
 * A two-level category picker. The left list shows the top-level categories and the right list
 * shows the sub-categories of the chosen one. The category tree comes from a static cache or, when
 * that is empty, from a background download that then fills the cache. The first list is the map's
 * keys with a synthetic "全部分类" row (code "-1") in front. Every second list starts with a synthetic
 * "-1" row that stands for the whole current top-level category. Clicks on the second list report
 * a code and name to the listener, and setDefaultType preselects rows from a category code.
 */
package com.welnelio.elocal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.adapter.FirstTypeListAdapter;
import com.welnelio.elocal.adapter.SecondTypeListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.AllTypeInfo;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.TypeInfo;
import com.welnelio.elocal.util.CommTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TypeControl extends LinearLayout implements AdapterView.OnItemClickListener {
	private ListView mLvFirstType;
	private ListView mLvSecondType;
	private FirstTypeListAdapter mFirstTypeAdapter;
	private SecondTypeListAdapter mSecondTypeAdapter;
	private AllTypeInfo mData;
	private List<TypeInfo> mFirstTypeList;
	private List<TypeInfo> mSecondTypeList;
	/**
	 * null code with name "全部商家" is the state when no top-level category is chosen.
	 */
	private String mCurrentFirstTypeCode = null;
	private String mCurrentFirstTypeName = "全部商家";
	private GetDataTask mGetDataTask;

	private Context mContext;

	public interface OnSecondItemClickListener {
		public void onSecondItemClick(View view, String typeCode,
				String typeName);
	}

	private OnSecondItemClickListener mOnSecondItemClickListener;

	public TypeControl(Context context) {
		this(context, null);
	}

	public TypeControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.type_control, this, true);
		mContext = context;
		mLvFirstType = (ListView) findViewById(R.id.lvFirstType);
		mLvSecondType = (ListView) findViewById(R.id.lvSecondType);

		// With cached data the lists are built now. Otherwise they stay null until the task
		// finishes, and until then setDefaultType does nothing.
		if (CommTools.sAllTypeInfo != null) {
			mData = CommTools.sAllTypeInfo;
			initData();
		} else {
			if (mGetDataTask != null
					&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetDataTask.cancel(true);
			}
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute();
		}
		mLvFirstType.setOnItemClickListener(this);
		mLvSecondType.setOnItemClickListener(this);
	}

	private void initData() {
		// LinkedHashMap keeps insertion order, so after the synthetic row is added at index 0, key
		// k of the map sits at list index k+1.
		LinkedHashMap<TypeInfo, List<TypeInfo>> map = mData.typeMap;
		mFirstTypeList = new ArrayList<TypeInfo>();
		mFirstTypeList.addAll(map.keySet());
		mSecondTypeList = new ArrayList<TypeInfo>();
		TypeInfo allTypes = new TypeInfo();
		allTypes.name = "全部分类";
		allTypes.code = "-1";
		mFirstTypeList.add(0, allTypes);
		addFirstItem2SecondType("全部分类");
		if (mFirstTypeAdapter == null) {
			mFirstTypeAdapter = new FirstTypeListAdapter(mContext,
					mFirstTypeList, 0);
			mLvFirstType.setAdapter(mFirstTypeAdapter);
		} else {
			mFirstTypeAdapter.notifyDataSetChanged();
		}
		if (mSecondTypeAdapter == null) {
			mSecondTypeAdapter = new SecondTypeListAdapter(mContext,
					mSecondTypeList, 0);
			mLvSecondType.setAdapter(mSecondTypeAdapter);
		} else {
			mSecondTypeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inserting at index 0 keeps the "all" row at the top, even when called after the
	 * sub-categories are added.
	 */
	private void addFirstItem2SecondType(String text) {
		TypeInfo allItem = new TypeInfo();
		allItem.code = "-1";
		allItem.name = text;
		mSecondTypeList.add(0, allItem);
	}

	/**
	 * Changes the lists and the current code and name but does not notify the adapter, so callers
	 * must call notifyDataSetChanged. For example, a key named "X" with two sub-types gives
	 * ["全部X", sub1, sub2].
	 */
	private void showSecondData(int pos) {
		TypeInfo firstType = mFirstTypeList.get(pos);
		mCurrentFirstTypeCode = firstType.code;
		mCurrentFirstTypeName = firstType.name;
		mSecondTypeList.clear();
		// firstType is one of the map's own key objects, so this lookup finds its sub-list.
		List<TypeInfo> subTypes = mData.typeMap.get(firstType);
		if (subTypes != null) {
			mSecondTypeList.addAll(subTypes);
		}
		addFirstItem2SecondType("全部" + firstType.name);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lvFirstType:
			// Position 0 is the synthetic "全部分类" row; choosing it clears the current category and
			// leaves only the "all" row on the right.
			if (position <= 0) {
				mCurrentFirstTypeCode = null;
				mCurrentFirstTypeName = "全部商家";
				mSecondTypeList.clear();
				addFirstItem2SecondType("全部分类");
			} else {
				showSecondData(position);
			}
			mSecondTypeAdapter.notifyDataSetChanged();
			// Scrolls the new second list back to its top.
			mLvSecondType.setSelection(0);
			mFirstTypeAdapter.setSelectedIndex(position);
			break;
		case R.id.lvSecondType:
			mSecondTypeAdapter.setSelectedIndex(position);
			// position indexes mSecondTypeList directly because this list has no header views.
			String code = mSecondTypeList.get(position).code;
			String name = mSecondTypeList.get(position).name;
			// A "-1" row reports the current first-level code and name instead of its own. Before
			// any first-level click, both are the initial values (null code, "全部商家" name).
			if (code != null && code.equals("-1")) {
				code = mCurrentFirstTypeCode;
				name = mCurrentFirstTypeName;
			}
			if (mOnSecondItemClickListener != null) {
				mOnSecondItemClickListener.onSecondItemClick(view, code, name);
			}
			break;
		default:
			break;
		}
	}

	public OnSecondItemClickListener getOnSecondItemClickListener() {
		return mOnSecondItemClickListener;
	}

	public void setOnSecondItemClickListener(
			OnSecondItemClickListener mOnSecondItemClickListener) {
		this.mOnSecondItemClickListener = mOnSecondItemClickListener;
	}

	/**
	 * The progress dialog is shown and dismissed on the UI thread while the request runs in the
	 * background. Only the first element of the result is used, and it is stored in the static
	 * cache so later instances skip the download.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<AllTypeInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog
					.show(mContext, "加载中...");
			dialog.setCancelable(true);
		}

		@Override
		protected DataSet<AllTypeInfo> doInBackground(Void... params) {
			return Accessor.getAllType(mContext);
		}

		@Override
		protected void onPostExecute(DataSet<AllTypeInfo> result) {
			super.onPostExecute(result);
			// A null or empty result leaves mData and the lists unchanged, but the dialog is still
			// dismissed.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				mData = result.getList().get(0);
				CommTools.sAllTypeInfo = mData;
				initData();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * typeCode可能为2位数：08或4位数：0801两种，默认选择相关节点
	 */
	public void setDefaultType(String typeCode) {
		// Example: "0801" gives first code "08" and second code "0801". "08" gives only a first
		// code. Any other length leaves both at "-1", and nothing is selected.
		if (typeCode != null && mFirstTypeList != null) {
			String firstCode = "-1";
			String secondCode = "-1";
			if (typeCode.length() == 4) {
				firstCode = typeCode.substring(0, 2);
				secondCode = typeCode;
			} else if (typeCode.length() == 2) {
				firstCode = typeCode;
			}
			if (!firstCode.equals("-1")) {
				// The loop does not break, so if several rows share the code, the last match stays
				// selected.
				for (int i = 0; i < mFirstTypeList.size(); i++) {
					TypeInfo type = mFirstTypeList.get(i);
					if (firstCode.equals(type.code)) {
						showSecondData(i);
						mSecondTypeAdapter.notifyDataSetChanged();
						mFirstTypeAdapter.setSelectedIndex(i);
						mLvFirstType.setSelection(i);
						mLvSecondType.setSelection(0);
					}
				}
			}
			// Searches the second list as showSecondData just rebuilt it. If no first-level row
			// matched, the list keeps its earlier contents.
			if (!secondCode.equals("-1")) {
				for (int i = 0; i < mSecondTypeList.size(); i++) {
					TypeInfo type = mSecondTypeList.get(i);
					if (secondCode.equals(type.code)) {
						mSecondTypeAdapter.setSelectedIndex(i);
						mLvSecondType.setSelection(i);
					}
				}
			}
		}
	}
}
