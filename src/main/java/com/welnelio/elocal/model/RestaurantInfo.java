/*
 * Restaurant detail that extends LbsItem, so it carries every place field and the activity and
 * coupon lists, plus dining attributes. averageCost is an int and star is a double, so both read 0
 * when the source omits them. The yes/no style fields stay strings.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;

public class RestaurantInfo extends LbsItem implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 3L;

	// 商圈名称
	public String businessAreaName;

	// 菜系名称
	public String cuisineFirstName;

	// 人均价格
	public int averageCost;

	// 是否收取服务费 1-收
	public String isServiceCharge;

	// 是否有停车场 1-有
	public String isParking;

	public String businessTime;
	// 餐厅特色
	public String specialty;
	// 优惠
	public String discount;
	// 停车费用说明
	public String parkingDesc;
	// 交通线路
	public String trafficRoute;

	public double star;
	
	public String isTakeout;
	public String foodCardFlag;
	public String isSupportCard;
	public String restaurantId;
	public String isReserveRoom;
	public String opFlag;

}
