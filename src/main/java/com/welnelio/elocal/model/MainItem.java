/*
 * Not Serializable. It groups one resultCode with five lists: ads, activities, coupons, guessed
 * places and nearby entries.
 */
package com.welnelio.elocal.model;

import java.util.List;

public class MainItem {
	public String resultCode;
	public List<AdmobItem> admobList;
	public List<ActiveItem> activeList;
	public List<CouponItem> couponList;
	public List<GuessItem> guessList;
	public List<NearbyItem> nearbyList;

}
