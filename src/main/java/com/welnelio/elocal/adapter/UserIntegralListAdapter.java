/*
 * Lists UserIntegral records as rows of date, remark and integral value, using the base adapter's
 * getView and the ViewHolder tag that getHolder creates and initHolder fills.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UserIntegral;

import java.util.List;

public class UserIntegralListAdapter extends BaseAdapter<UserIntegral>{
	public UserIntegralListAdapter(Context context, List<UserIntegral> list) {
		super(context, R.layout.user_integral_list_item, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		UserIntegral item = mDataList.get(position);
		// createTime is shown as received, with no reformatting.
		holder.date.setText(item.createTime);
		holder.type.setText(item.remark);
		// Joining with "" turns the value into a string. If integral is an int, passing it bare
		// would make setText treat it as a string resource id.
		holder.number.setText(item.integral+"");
		return view;
	}
	
	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.date = (TextView) view.findViewById(R.id.userIntegralDate);
			holder.type = (TextView) view.findViewById(R.id.userIntegralType);
			holder.number = (TextView) view.findViewById(R.id.userIntegralNumber);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
	
	private class ViewHolder extends BaseAdapter<UserIntegral>.BaseViewHolder {
		public TextView date;
		public TextView type;
		public TextView number;
	}
	
}
