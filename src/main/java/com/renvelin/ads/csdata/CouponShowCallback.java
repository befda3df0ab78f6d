/*
 * A reply to a coupon show report. The screen shows only its result code and message.
 */
package com.renvelin.ads.csdata;

class CouponShowCallback extends AdsResultCallback {

	CouponShowCallback(TestAdsActivity activity) {
		super(activity, null);
	}
}
