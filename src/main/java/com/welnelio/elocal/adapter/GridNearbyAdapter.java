/*
 * Fills grid cells of nearby categories from NearbyItem data: each cell shows the category name,
 * an icon picked by the numeric category code, and a count badge. getView takes the cell from the
 * base adapter's getView, looks up its three child views, and calls getIconResource to turn
 * featCode into a drawable. Empty codes, unparseable codes and codes not in its table fall back to
 * category_more.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.NearbyItem;
import com.welnelio.elocal.util.StringUtil;

import java.util.List;

public class GridNearbyAdapter extends MyBaseAdapter<NearbyItem> {

	public GridNearbyAdapter(Context context, List<NearbyItem> dataList) {
		super(context, R.layout.grid_nearby_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imgPic = (ImageView) view.findViewById(R.id.ImgPic);
		TextView tvName = (TextView) view.findViewById(R.id.TvName);
		TextView tvSort = (TextView) view.findViewById(R.id.TvSort);
		// Positions past the end of the list return the cell without binding any data.
		if (position < mDataList.size()) {
			NearbyItem item = mDataList.get(position);
			tvName.setText(item.featName);
			imgPic.setImageResource(getIconResource(item.featCode));
			// An empty count hides the badge. Otherwise counts of 1000 or more are capped, so
			// "1500" shows "999+" while "42" shows as is. A value that is not an integer, such as
			// "abc", makes valueOf throw and is shown unchanged.
			if (!StringUtil.isEmpty(item.featNums)) {
				try {
					if (Integer.valueOf(item.featNums) >= 1000) {
						tvSort.setText("999+");
					} else {
						tvSort.setText(item.featNums);
					}
				} catch (Exception e) {
					tvSort.setText(item.featNums);
				}
				
				tvSort.setVisibility(View.VISIBLE);
			} else {
				tvSort.setVisibility(View.GONE);
			}

		}
		return view;
	}
	
	private int getIconResource(String id) {
		int res = R.drawable.category_more;
		if (StringUtil.isEmpty(id)) {
			return res;
		}
		// Each listed code maps to the drawable with the same number, so "14" gives category_14.
		// Any other number takes the default branch, and a parse failure skips the switch, so res
		// keeps category_more.
		try{
		int iId = Integer.parseInt(id);
		switch (iId) {
		case 10:
			res = R.drawable.category_10;
			break;
		case 12:
			res = R.drawable.category_12;
			break;
		case 13:
			res = R.drawable.category_13;
			break;
		case 14:
			res = R.drawable.category_14;
			break;
		case 15:
			res = R.drawable.category_15;
			break;
		case 16:
			res = R.drawable.category_16;
			break;
		case 17:
			res = R.drawable.category_17;
			break;
		case 18:
			res = R.drawable.category_18;
			break;
		case 19:
			res = R.drawable.category_19;
			break;
		case 20:
			res = R.drawable.category_20;
			break;
		case 25:
			res = R.drawable.category_25;
			break;
		case 31:
			res = R.drawable.category_31;
			break;
		case 41:
			res = R.drawable.category_41;
			break;
		case 61:
			res = R.drawable.category_61;
			break;
		case 81:
			res = R.drawable.category_81;
			break;
		case 82:
			res = R.drawable.category_82;
			break;
		case 83:
			res = R.drawable.category_83;
			break;
		case 84:
			res = R.drawable.category_84;
			break;
		case 85:
			res = R.drawable.category_85;
			break;
		case 86:
			res = R.drawable.category_86;
			break;
		case 87:
			res = R.drawable.category_87;
			break;
		case 88:
			res = R.drawable.category_88;
			break;
		case 89:
			res = R.drawable.category_89;
			break;
		default:
			res = R.drawable.category_more;
			break;
		}
		} catch (Exception e) {
			// non-numeric code falls back to the default icon
		}
		return res;
		
	}
}
