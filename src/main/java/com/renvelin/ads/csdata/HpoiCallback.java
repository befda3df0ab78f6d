/*
 * Lists the names under "array_hpois" on the test screen and stores nothing.
 */
package com.renvelin.ads.csdata;

class HpoiCallback extends AdsResultCallback {

	HpoiCallback(TestAdsActivity activity) {
		super(activity, "array_hpois");
	}
}
