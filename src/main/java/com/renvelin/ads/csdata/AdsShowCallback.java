/*
 * A reply to an ad show report. With a null key, the screen shows only the result code and
 * message.
 */
package com.renvelin.ads.csdata;

class AdsShowCallback extends AdsResultCallback {

	AdsShowCallback(TestAdsActivity activity) {
		super(activity, null);
	}
}
