/*
 * Backs a ListView with an array of coupon Bundles. setCoupons swaps the array and tells the list
 * to redraw.
 */
package com.renvelin.ads.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.elocal.R;

/** A list of coupons (reply Bundles): each row its name and description. */
public class CouponListAdapter extends BaseAdapter {
	private final Context context;
	private Bundle[] coupons;

	public CouponListAdapter(Context context, Bundle[] coupons) {
		this.context = context;
		// A null array becomes an empty one. setCoupons expects a non-null array, which
		// AdsRequester.items always returns.
		this.coupons = coupons == null ? new Bundle[0] : coupons;
	}

	public Context getContext() {
		return context;
	}

	public void setCoupons(Bundle[] coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons.length;
	}

	@Override
	public Object getItem(int position) {
		return coupons[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not coupon ids, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Both text views are set on every call, so no text
		// from an earlier coupon remains.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.loong_coupon_list_item, parent, false);
		((TextView) view.findViewById(R.id.coupon_item_name)).setText(coupons[position].getString("str_name"));
		((TextView) view.findViewById(R.id.coupon_item_description))
				.setText(coupons[position].getString("str_description"));
		return view;
	}
}
