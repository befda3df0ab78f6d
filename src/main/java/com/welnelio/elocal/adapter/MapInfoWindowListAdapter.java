/*
 * Shows a list of plain strings as one-line rows in map_info_window_list_item, relying on the base
 * adapter for view reuse. getHolder creates the ViewHolder and initHolder finds its tvText.
 * getView reads the holder back from the view's tag to set the text.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;

import java.util.List;

public class MapInfoWindowListAdapter extends BaseAdapter<String> {

	public MapInfoWindowListAdapter(Context context, List<String> list) {
		super(context, R.layout.map_info_window_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		String item = mDataList.get(position);
		holder.tvText.setText(item);
		return view;
	}

	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		// The instanceof check skips holders of any other type, leaving tvText unset.
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
	
	
	private class ViewHolder extends BaseAdapter<String>.BaseViewHolder {
		public TextView tvText;
	}

}
