/*
 * Displays UgcItem submissions as numbered rows with name, phone, address, submission time, type,
 * status and tip text. The base adapter's getView supplies the row with its ViewHolder tag, built
 * by getHolder and filled by initHolder with the seven text views.
 */
package com.welnelio.elocal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UgcItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UgcListAdapter extends BaseAdapter<UgcItem> {

	public UgcListAdapter(Context context, List<UgcItem> list) {
		super(context, R.layout.ugc_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		UgcItem item = mDataList.get(position);
		// The int sum is done before the string join, so position 0 with name "A" prints "1.A",
		// giving 1-based numbering.
		holder.tv_name.setText(position + 1 + "." + item.name);
		holder.tv_tel.setText(item.tel);
		holder.tv_addr.setText(item.addr);
		// The time is parsed in yyyy-MM-dd HH:mm:ss form and shown without seconds. A
		// ParseException is logged and leaves the time text unset for that row.
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date orderTime = sdf0.parse(item.time);
			holder.tv_submit_time.setText(sdf1.format(orderTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_ugc_type.setText(item.type);
		holder.tv_status.setText(item.status);
		holder.tv_tip.setText(item.tip);
		return view;
	}

	
	@Override
	protected void initHolder(BaseViewHolder baseHolder, View view) {
		// Holders of any other type are ignored, so all seven fields stay null unless getHolder's
		// ViewHolder is passed in.
		if (baseHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseHolder;
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
			holder.tv_addr = (TextView) view.findViewById(R.id.tv_addr);
			holder.tv_submit_time = (TextView) view.findViewById(R.id.tv_submit_time);
			holder.tv_ugc_type =(TextView) view.findViewById(R.id.tv_ugc_type);
			holder.tv_status=(TextView) view.findViewById(R.id.tv_status);
			holder.tv_tip=(TextView) view.findViewById(R.id.tv_tip);
		}
	}

	@Override
	protected BaseViewHolder getHolder() {
		return new ViewHolder();
	}
	
	
	private class ViewHolder extends BaseAdapter<UgcItem>.BaseViewHolder {
		public TextView tv_name;
        public TextView tv_tel;
        public TextView tv_addr;
        public TextView tv_submit_time;
        public TextView tv_ugc_type;
        public TextView tv_status;
        public TextView tv_tip;
	}


}
