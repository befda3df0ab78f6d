/*
 * Serializable base record for a place found by location: identity, contact text, coordinates,
 * type, distance, region codes and several string flags. It also holds nested lists of ActiveItem
 * and CouponItem. lng and lat are boxed Double and may be null, while RestaurantInfo extends this
 * class with primitive fields that default to 0.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;
import java.util.List;

public class LbsItem implements Serializable {

	private static final long serialVersionUID = -6446389634952173477L;

	public String id;

	public String name;

	public String tel;

	public String addr;

	public String introduce;

	// 经度
	public Double lng;

	// 纬度
	public Double lat;

	// 类型码
	public String typeCode;

	// 类型名
	public String typeName;

	public String imageId;

	// 距离，公里
	public String distance;

	// 行政区
	public String districtCode;

	// 城市代码
	public String cityCode;

	// 1、2、3，1 到位最大，表示特权品牌等标识
	public String popularizeFlag;

	// 是否缴费 1-收费
	public String feeFlag;

	// 是否收藏 1-收藏
	public String favoriteFlag;

	// 是否有优惠
	public String couponFlag;

	// 是否有活动
	public String activeFlag;

	public String microUrl;

	public String bookingFlag;

	/**
	 * These lists are serialized along with the item, so ActiveItem and CouponItem must stay
	 * Serializable.
	 */
	public List<ActiveItem> activeList;
	public List<CouponItem> couponList;

}
