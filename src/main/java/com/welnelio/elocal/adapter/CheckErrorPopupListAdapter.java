/*
 * List adapter that shows a list of plain strings, one TextView per row, using the
 * check_error_popup_list_item layout. BaseAdapter inflates or recycles each row and, for new rows,
 * calls getHolder and initHolder to cache the TextView. getView writes the string at the given
 * position into it.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.List;

public class CheckErrorPopupListAdapter extends BaseAdapter<String> {

	public CheckErrorPopupListAdapter(Context context, List<String> dataList) {
		super(context, R.layout.check_error_popup_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Holder put in the tag by BaseAdapter; recycled rows reuse it without looking up views
		// again.
		ViewHolder holder = (ViewHolder) view.getTag();

		String item = mDataList.get(position);
		holder.tvText.setText(item);

		return view;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView tvText;
	}

	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		// Only this adapter's own ViewHolder gets its TextView looked up.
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
