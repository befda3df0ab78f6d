/*
 * Serializable record of one business place: id, map coordinates, name, address, city and district
 * codes, industry codes and names, a set of flags and a phone number. Every field is a public
 * String, so callers must parse coordinates and compare flags as text.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class GuessItem implements Serializable {

	private static final long serialVersionUID = -6794389200978406695L;

	// 新企业ID
	public String poi_id;

	// 地图上标注点的经度
	public String gps_x;

	// 地图上标注点的纬度
	public String gps_y;

	// 企业（重点企业/大品牌企业）名称
	public String biz_name;

	// 企业地址
	public String biz_address;

	public String city_code;
	public String district_code;

	// 一级行业代码
	public String feat_first_code;

	// 行业小类名称用于搜索结果的分类标注
	public String feat_second_name;

	public String feat_code;
	public String store_lat_lon;

	// 免费WIFI标志
	public String is_free;

	// 广告标志
	public String ad_flag;

	// 定向推荐标志
	public String dc_flag;

	// 品牌通标志
	public String bc_flag;

	// 生活优惠标志
	public String biz_coupon_flag;

	// 生活活动标志
	public String biz_active_flag;

	// 企业电话
	public String biz_tel;

}
