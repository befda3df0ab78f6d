/*
 * Binds UserComment entries to detail rows showing a masked phone number, the score, an optional
 * average cost with its label, and the comment text. BaseAdapter inflates or recycles rows and
 * caches the five TextViews through getHolder and initHolder. getView fills them from the item at
 * the given position. The phone is masked so that only its first three and last four characters
 * stay readable.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UserComment;

import java.util.List;

public class DetailCommentListAdapter extends BaseAdapter<UserComment> {

	public DetailCommentListAdapter(Context context, List<UserComment> dataList) {
		super(context, R.layout.detail_comment_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();

		UserComment item = mDataList.get(position);
		
		// 手机号只显示前3位和后4位，中间用*代替
		String phone = item.phone;
		// The length check is at least 8 so that at least one character is masked; shorter or null
		// values are shown unchanged.
		if(phone != null && phone.trim().length() >= 8){
			phone = phone.trim();
			StringBuilder userSb = new StringBuilder();
			userSb.append(phone.substring(0, 3));
			// The number of stars is the length minus the 7 kept characters: "12345678901" has 11
			// characters, so it gets 4 stars and shows "123****8901".
			for (int i = 0; i < phone.length() - 4 - 3; i++) {
		        userSb.append('*');
		    }
			userSb.append(phone.substring(phone.length() - 4));
			holder.tvPhone.setText(userSb.toString());
		} else {
			holder.tvPhone.setText(phone);
		}
		holder.tvScore.setText(item.totalScore);
		// The value and its label are shown or hidden together; GONE takes away their space, and
		// setting both branches resets recycled rows.
		if(item.avgCost != null && !item.avgCost.equals(""))
		{
			holder.tvAvgCost.setText(item.avgCost);
			holder.tvAvgCostTitle.setVisibility(View.VISIBLE);
			holder.tvAvgCost.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvAvgCost.setVisibility(View.GONE);
			holder.tvAvgCostTitle.setVisibility(View.GONE);
		}
		holder.tvContent.setText(item.content);
		
		return view;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView tvPhone;
		public TextView tvScore;
		public TextView tvAvgCost;
		public TextView tvContent;
		public TextView tvAvgCostTitle;
	}

	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		// Every id here must exist in detail_comment_list_item, because getView uses the fields
		// without null checks.
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.tvPhone = (TextView) view.findViewById(R.id.tvPhone);
			holder.tvScore = (TextView) view.findViewById(R.id.tvScore);
			holder.tvAvgCost = (TextView) view.findViewById(R.id.tvAvgCost);
			holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			holder.tvAvgCostTitle = (TextView) view.findViewById(R.id.tvAvgCostTitle);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
}
