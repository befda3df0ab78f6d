/*
 * List adapter that shows one CityInfo per row as a single line with the city name. BaseAdapter
 * inflates or recycles the row and, for new rows only, asks getHolder and initHolder to cache the
 * TextView. getView here only copies the name of the item at the given position into that cached
 * view.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.CityInfo;

import java.util.List;

public class AllCityListAdapter extends BaseAdapter<CityInfo> {

	public AllCityListAdapter(Context context, List<CityInfo> dataList) {
		super(context, R.layout.all_city_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The tag is the ViewHolder that BaseAdapter stored when it inflated the row, so recycled
		// rows skip findViewById.
		ViewHolder holder = (ViewHolder) view.getTag();

		CityInfo item = mDataList.get(position);
		holder.tvText.setText(item.getCityName());

		return view;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView tvText;
	}

	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		// The guard means any other holder type is left unfilled.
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
