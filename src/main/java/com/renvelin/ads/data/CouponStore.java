package com.renvelin.ads.data;

import android.os.Bundle;

/** The coupons and ads of the last ads replies, each a Bundle of the reply's typed keys. */
public class CouponStore {
	private static Bundle[] coupons = new Bundle[0];
	private static Bundle[] ads = new Bundle[0];

	public static synchronized Bundle[] getCoupons() {
		return coupons;
	}

	public static synchronized void setCoupons(Bundle[] list) {
		coupons = list;
	}

	public static synchronized Bundle[] getAds() {
		return ads;
	}

	public static synchronized void setAds(Bundle[] list) {
		ads = list;
	}
}
