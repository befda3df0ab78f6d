package com.welnelio.elocal.model;

/**
 * Every field, amounts and times included, is a String. Parse before comparing or summing, using
 * the formats noted on bookTime and createTime.
 */
public class Order {

	// 实体订单 id
	public String orderId;

	// 外部订单 id
	public String originOrderId;

	// 订单来源
	public String orderSource;

	// 餐厅 id
	public String restaurantId;
	public String restaurantName;

	// 0：初始订座 1：重复订座 2：取消 3：审核失败不通过，4:审核未到店 失败
	public String orderStatus;
	public String description;

	// 用户评价， 0：未评价 1：已评价
	public String custCheckFlag;

	public String custAffirmWay;

	public String cardNo;

	public String result;

	// 城市 id
	public String cityId;

	// 客户姓名性别
	public String custName;

	public String sex;

	// 就餐人数
	public String bookPersonNum;

	// 就餐时间，格式 ：yyyy-MM-dd HH:mm:ss
	public String bookTime;

	public String isSendInvite;

	// 电话
	public String custTel;

	public String custEmail;

	// 就餐桌数
	public String bookDeskNum;

	// 预订要求
	public String bookRequire;

	// 后台审核标识 0：未审核 1：已审核 2：审核拒绝
	public String rsCheckFlag;

	// 客户选择的就餐人数
	public String custCheckPersonNum;

	// 客户选择的就餐桌数
	public String custCheckDeskNum;

	// 自定义（客户后台输入的）消费金额
	public String custCheckAmount;

	// 订座流程完成后结算支付方式，现金 01
	public String settleWayCode;

	// 订单产生时间,格式： yyyy-MM-dd HH:mm:ss.SSS
	public String createTime;

	// 结算支付金额
	public String expenseAmount;

	// 核对后交易总金额
	public String checkAmountTotal;

	// 核对后优惠面额
	public String checkAmountDiscount;

	// 核对后优惠金额
	public String checkAmountSave;

	// 核对后普通消费金额
	public String checkAmountCommon;

	// 核对后其他消费金额
	public String checkAmountOther;

	// 核对后人数
	public String checkPersonNum;

	// 核对后桌数
	public String checkDeskNum;
	
	public String callTel;

}
