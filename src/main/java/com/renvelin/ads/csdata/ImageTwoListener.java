/*
 * Acts like ImageOneListener: the image goes into the test screen's image view, or a failure line
 * appears.
 */
package com.renvelin.ads.csdata;

class ImageTwoListener extends ImageOneListener {

	ImageTwoListener(TestAdsActivity activity) {
		super(activity);
	}
}
