/*
 * Toggles a coupon in the local favourites through CouponDataSource. The button's selected state
 * records whether the coupon is kept.
 */
package com.renvelin.ads.ui;

import android.view.View;
import android.widget.Toast;

import com.renvelin.ads.csdata.PointParser;
import com.veltebex.lthandmap.sns.CouponDataSource;
import com.veltebex.mapapi.GeoPoint;
import com.welnelio.elocal.R;

/** Keeps the coupon among the favourites, or drops it when it is kept; the button shows which. */
class AddToSnsClickListener implements View.OnClickListener {
	private final CouponDetailActivity activity;
	private final String id, name, description, useType, latLnt;

	AddToSnsClickListener(CouponDetailActivity activity, String id, String name, String description, String useType,
			String latLnt, String iconUrl, String codeUrl) {
		this.activity = activity;
		this.id = id;
		this.name = name;
		this.description = description;
		this.useType = useType;
		this.latLnt = latLnt;
	}

	@Override
	public void onClick(View v) {
		CouponDataSource coupons = new CouponDataSource(activity);
		// A selected button means the coupon is already kept, so a click on an unselected one
		// keeps it.
		boolean keep = !v.isSelected();
		if (keep) {
			GeoPoint[] points = PointParser.parsePoints(latLnt);
			// Only the first point of the coupon's str_latlnt text is stored. Text that does not
			// parse, such as "abc", falls back to 0,0.
			GeoPoint at = points == null ? new GeoPoint(0, 0) : points[0];
			coupons.insert(id, name, description, at.getLatitudeE5(), at.getLongitudeE5(), useType);
		} else {
			coupons.execute("del", id);
		}
		// The new state is set only after the data source call returns, so an exception there
		// leaves the button as it was.
		v.setSelected(keep);
		Toast.makeText(activity, keep ? R.string.ads_coupon_kept : R.string.ads_coupon_dropped, Toast.LENGTH_SHORT).show();
	}
}
