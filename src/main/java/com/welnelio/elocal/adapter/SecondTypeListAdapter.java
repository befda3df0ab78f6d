/*
 * Adapts TypeInfo entries to rows in distance_list_item. The row at mSelectedIndex gets blue text
 * and a blue divider background, and every other row black text and a gray one. The base getView
 * returns a view tagged with the ViewHolder from getHolder, which initHolder fills.
 * setSelectedIndex moves the mark and calls notifyDataSetChanged so visible rows rebind.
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

public class SecondTypeListAdapter extends BaseAdapter<TypeInfo> {

	private int mSelectedIndex;

	public SecondTypeListAdapter(Context context, List<TypeInfo> list,
			int selectedIndex) {
		super(context, R.layout.distance_list_item, list);
		mSelectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		TypeInfo item = mDataList.get(position);
		holder.tvText.setText(item.name);
		// Both color and background are set in each branch so recycled rows drop an earlier
		// selection. Padding follows the background because a new background can reset it, and
		// left and right padding stay 0.
		if (position == mSelectedIndex) {
			holder.tvText.setTextColor(mContext.getResources().getColor(
					R.color.blue));
			holder.tvText.setBackgroundResource(R.drawable.dividing_blue);
			holder.tvText.setPadding(0, CommTools.dip2px(mContext, 15), 0,
					CommTools.dip2px(mContext, 15));
		} else {
			holder.tvText.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.tvText.setBackgroundResource(R.drawable.dividing_gray);
			holder.tvText.setPadding(0, CommTools.dip2px(mContext, 15), 0,
					CommTools.dip2px(mContext, 15));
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
