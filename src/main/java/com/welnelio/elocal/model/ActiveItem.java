/*
 * Serializable record of one business activity: business id and contact fields, title,
 * description, image id, status and a start and end date, all as strings. distance is also a
 * string and must be parsed before any numeric comparison.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class ActiveItem implements Serializable {
	private static final long serialVersionUID = 1947442914029321813L;
	public String biz_active_id;
	public String poi_id;
	public String biz_name;
	public String biz_address;
	public String biz_tel;
	public String source;
	public String fit_biz;
	public String title;
	public String description;
	public String img_id;
	public String active_status;
	public String start_date;
	public String end_date;

	public String distance;
}
