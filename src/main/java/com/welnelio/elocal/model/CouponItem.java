/*
 * Serializable record of one business coupon, shaped like ActiveItem but without a status field.
 * Every field is a string, including the dates and distance.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class CouponItem implements Serializable {
	private static final long serialVersionUID = 4745942792055353151L;
	public String biz_coupon_id;
	public String poi_id;
	public String biz_name;
	public String biz_address;
	public String biz_tel;
	public String source;
	public String fit_biz;
	public String title;
	public String description;
	public String img_id;
	public String start_date;
	public String end_date;

	public String distance;
}
