/*
 * Binds GuessItem entries to horizontal cards showing the business name, second-level type and
 * address, plus icons driven by flag strings. getView inflates horizontal_guess_item only when no
 * view is recycled and stores the child views in a ViewHolder tag. It then rebinds every shown
 * field on each call, so a reused card carries no leftover state.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.GuessItem;

import java.util.List;

public class HorizontalGuessAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private List<GuessItem> mDataList;

	public HorizontalGuessAdapter(Context context, List<GuessItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontal_guess_item, null);
			holder.imgPreferences = (ImageView) convertView
					.findViewById(R.id.ImgPreferences);
			holder.imgBook = (ImageView) convertView.findViewById(R.id.ImgBook);
			holder.imgTicket = (ImageView) convertView
					.findViewById(R.id.ImgTicket);
			holder.imgActivity = (ImageView) convertView
					.findViewById(R.id.ImgActivity);
			holder.tvText = (TextView) convertView.findViewById(R.id.TvText);
			holder.tvType = (TextView) convertView.findViewById(R.id.TvType);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.TvAddr);
			holder.imgSpace = (ImageView) convertView.findViewById(R.id.ImgSpace);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuessItem item = mDataList.get(position);
		holder.tvText.setText(item.biz_name);
		holder.tvType.setText(item.feat_second_name);
		holder.tvAddr.setText(item.biz_address);
		// Each flag is compared as the string "1"; anything else, including null, hides the icon.
		// Both branches set visibility because the card may be a recycled one.
		if ("1".equals(item.biz_coupon_flag)) {
			holder.imgPreferences.setVisibility(View.VISIBLE);
		} else {
			holder.imgPreferences.setVisibility(View.GONE);
		}

		if ("1".equals(item.dc_flag)) {
			holder.imgBook.setVisibility(View.VISIBLE);
		} else {
			holder.imgBook.setVisibility(View.GONE);
		}

		// The activity icon uses INVISIBLE rather than GONE, so it keeps its space and the row's
		// layout does not shift.
		if ("1".equals(item.biz_active_flag)) {
			holder.imgActivity.setVisibility(View.VISIBLE);
		} else {
			holder.imgActivity.setVisibility(View.INVISIBLE);
		}
		// Only the last card hides the spacer image: with 5 items, position 4 hides it while
		// positions 0 to 3 show it. INVISIBLE keeps the spacer's room.
		if (position == mDataList.size() - 1) {
			holder.imgSpace.setVisibility(View.INVISIBLE);
		} else {
			holder.imgSpace.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView imgPreferences;
		public ImageView imgBook;
		public ImageView imgTicket;
		public ImageView imgActivity;
		public TextView tvText;
		public TextView tvType;
		public TextView tvAddr;
		public ImageView imgSpace;
	}

}
