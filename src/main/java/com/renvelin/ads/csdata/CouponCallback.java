/*
 * Lists the "array_coupons" items of a reply on the test screen and keeps them in CouponStore as
 * the coupons.
 */
package com.renvelin.ads.csdata;

import android.os.Bundle;

import com.renvelin.ads.data.CouponStore;

class CouponCallback extends AdsResultCallback {

	CouponCallback(TestAdsActivity activity) {
		super(activity, "array_coupons");
	}

	@Override
	void onItems(Bundle[] items) {
		CouponStore.setCoupons(items);
	}
}
