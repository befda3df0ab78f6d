/*
 * Renders Order entries as rows with the restaurant name, a reformatted creation time and a status
 * label from CommTools.getOrderStatusName. Rows come from the base adapter's getView with a
 * ViewHolder tag that getHolder creates and initHolder fills.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.Order;
import com.welnelio.elocal.util.CommTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter<Order> {

	public OrderListAdapter(Context context, List<Order> list) {
		super(context, R.layout.order_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		Order item = mDataList.get(position);
		holder.order_name.setText(item.restaurantName);
		// A value in yyyy-MM-dd HH:mm:ss form is reprinted as the date, the full weekday name and
		// hour:minute, dropping the seconds. The weekday name follows the default locale.
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm");
		// A malformed or null createTime is caught and logged, so the date text is not set for
		// that row, while name and status still are.
		try {
			Date orderTime = sdf0.parse(item.createTime);
			holder.order_date.setText(sdf1.format(orderTime));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		String orderStatus=CommTools.getOrderStatusName(mContext,item.orderStatus);
		holder.order_status.setText(orderStatus);
		return view;
	}

	
	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.order_name = (TextView) view.findViewById(R.id.order_name);
			holder.order_date = (TextView) view.findViewById(R.id.order_date);
			holder.order_status = (TextView) view.findViewById(R.id.order_status);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
	
	
	private class ViewHolder extends BaseAdapter<Order>.BaseViewHolder {
		public TextView order_name;
		public TextView order_date;
		public TextView order_status;
	}


}
