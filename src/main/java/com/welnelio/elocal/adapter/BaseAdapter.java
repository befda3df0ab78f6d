/*
 * Generic ArrayAdapter base that carries out the view-holder pattern for list rows. getView reuses
 * convertView when it is given, or inflates mItemResourceId. For a newly inflated row it calls the
 * subclass's getHolder and initHolder once and stores the holder as the view's tag. Subclasses
 * call super.getView first, read the holder from the tag, then bind their item from mDataList.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {
	protected List<T> mDataList;
	protected Context mContext;
	private int mItemResourceId;

	public BaseAdapter(Context context, int itemResourceId, List<T> dataList) {
		// The resource id 0 goes to ArrayAdapter unused, because getView below does its own
		// inflation from mItemResourceId.
		super(context, 0, dataList);
		mContext = context;
		mItemResourceId = itemResourceId;
		mDataList = dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled view already carries its holder tag from when it was first inflated.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(mItemResourceId, null);
			BaseViewHolder holder = getHolder();
			initHolder(holder, view);
			view.setTag(holder);
		}
		return view;
	}

	protected abstract void initHolder(BaseViewHolder holder, View view);
	protected abstract BaseViewHolder getHolder();

	/**
	 * Empty marker type; because it is an inner class, every holder belongs to an adapter
	 * instance.
	 */
	public abstract class BaseViewHolder {
	}
}
