package com.veltebex.lthandmap.sns;

import android.content.Context;

import java.util.List;

/** Whether a coupon is kept yet, and the kept coupon (an empty one while it is not). */
public class SnsDataManager {
	private final CouponDataSource coupons;

	public SnsDataManager(Context context) {
		coupons = new CouponDataSource(context);
	}

	public boolean canAdd(String couponId) {
		return coupons.query(couponId).isEmpty();
	}

	public Coupon getCoupon(String couponId) {
		List<Coupon> kept = coupons.query(couponId);
		return kept.isEmpty() ? new Coupon() : kept.get(0);
	}
}
