/*
 * Adapts a list of TypeInfo entries to rows that show each name, with the row at the selected
 * index on a white background and every other row on gray. The base adapter's getView supplies a
 * view whose tag is the ViewHolder that getHolder creates and initHolder fills. setSelectedIndex
 * moves the highlight and asks the list to redraw.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.TypeInfo;
import com.welnelio.elocal.util.CommTools;

import java.util.List;

public class FirstTypeListAdapter extends BaseAdapter<TypeInfo> {

	/**
	 * Position of the highlighted row; a value outside 0..size-1 matches no position, so every row
	 * is drawn gray.
	 */
	private int mSelectedIndex;

	public FirstTypeListAdapter(Context context, List<TypeInfo> list,
			int selectedIndex) {
		super(context, R.layout.first_type_list_item, list);
		mSelectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		TypeInfo item = mDataList.get(position);
		holder.tvText.setText(item.name);
		// Padding is set again after the background in each branch, because assigning a new
		// background can replace the view's padding.
		if (position == mSelectedIndex) {
			holder.tvText.setBackgroundResource(R.drawable.type_white_bg);
			holder.tvText.setPadding(CommTools.dip2px(mContext, 15), CommTools
					.dip2px(mContext, 15), 0, CommTools.dip2px(mContext, 15));
		} else {
			holder.tvText.setBackgroundResource(R.drawable.type_gray_bg);
			holder.tvText.setPadding(CommTools.dip2px(mContext, 15), CommTools
					.dip2px(mContext, 15), 0, CommTools.dip2px(mContext, 15));
		}
		return view;
	}

	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}

	public void setSelectedIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	private class ViewHolder extends BaseAdapter<TypeInfo>.BaseViewHolder {
		public TextView tvText;
	}

}
