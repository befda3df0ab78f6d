/*
 * Shows a list of distance choices as text rows and highlights one of them. The row whose position
 * equals mSelectedIndex gets blue text and a blue divider; every other row gets black text and a
 * gray divider. BaseAdapter inflates or recycles the rows and caches each TextView through
 * getHolder and initHolder.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.util.CommTools;

import java.util.List;

public class DistanceListAdapter extends BaseAdapter<String> {
	/**
	 * Set only in the constructor; an index outside the list, such as -1, highlights no row.
	 */
	private int mSelectedIndex;

	public DistanceListAdapter(Context context, List<String> dataList,
			int selectedIndex) {
		super(context, R.layout.distance_list_item, dataList);
		mSelectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();

		String item = mDataList.get(position);
		holder.tvText.setText(item);
		
		// Each branch sets color, background and padding because rows are recycled and can carry
		// the other style.
		if (position == mSelectedIndex) {
			holder.tvText.setTextColor(mContext.getResources().getColor(R.color.blue));
			holder.tvText.setBackgroundResource(R.drawable.dividing_blue);
			// Padding is set again after the background because setting a background resource can
			// replace the view's padding with the drawable's; 15dp is changed to pixels for the
			// current screen.
			holder.tvText.setPadding(0, CommTools.dip2px(mContext, 15), 0, CommTools.dip2px(mContext, 15));
		} else {
			holder.tvText.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvText.setBackgroundResource(R.drawable.dividing_gray);
			holder.tvText.setPadding(0, CommTools.dip2px(mContext, 15), 0, CommTools.dip2px(mContext, 15));
		}

		return view;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView tvText;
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
}
