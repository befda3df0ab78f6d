/*
 * Lists the "array_ads" items of a reply on the test screen and keeps them in CouponStore as the
 * ads.
 */
package com.renvelin.ads.csdata;

import android.os.Bundle;

import com.renvelin.ads.data.CouponStore;

class AdsCallback extends AdsResultCallback {

	AdsCallback(TestAdsActivity activity) {
		super(activity, "array_ads");
	}

	@Override
	void onItems(Bundle[] items) {
		CouponStore.setAds(items);
	}
}
