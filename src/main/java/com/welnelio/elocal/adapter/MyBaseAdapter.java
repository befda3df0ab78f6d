package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of simple list and grid adapters over a List. Keeps the caller's list itself, so a caller
 * that changes that list and calls notifyDataSetChanged shows the change. getView inflates the
 * item layout, or reuses the recycled view; subclasses call super.getView and fill the views.
 * 
 * @param <T> 数据类型
 */
public abstract class MyBaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context mContext;
	protected List<T> mDataList;
	private int mItemResourceId;

	public MyBaseAdapter(Context context, int itemResourceId, List<T> dataList) {
		mContext = context;
		mItemResourceId = itemResourceId;
		mDataList = dataList;
	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		if (mDataList == null || position < 0 || position >= mDataList.size()) {
			return null;
		}
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(mItemResourceId,
					parent, false);
		}
		return view;
	}

}
