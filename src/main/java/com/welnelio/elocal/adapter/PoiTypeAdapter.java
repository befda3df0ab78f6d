/*
 * Lists POI type names in poi_list_item rows, with the mType given at construction deciding
 * whether each row shows an arrow. TYPE_POI_1ST rows show it; any other type, such as
 * TYPE_POI_2ND, hides it.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.PoiTypeInfo;
import com.welnelio.elocal.util.StringUtil;

import java.util.List;

public class PoiTypeAdapter extends MyBaseAdapter<PoiTypeInfo> {

	public static final int TYPE_POI_1ST = 0;
	public static final int TYPE_POI_2ND = 1;

	private int mType;

	public PoiTypeAdapter(Context context, List<PoiTypeInfo> dataList, int type) {
		super(context, R.layout.poi_list_item, dataList);
		mType = type;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
		// Past the end of the list the name is left as it is, yet the arrow is still set. A null
		// or empty typeName clears the text.
		if (mDataList.size() > position) {
			PoiTypeInfo item = mDataList.get(position);
			if (!StringUtil.isEmpty(item.typeName)) {
				tvName.setText(item.typeName);
			} else {
				tvName.setText("");
			}
		}
		if (mType == TYPE_POI_1ST) {
			imgArrow.setVisibility(View.VISIBLE);
		} else {
			imgArrow.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
