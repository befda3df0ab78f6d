package com.renvelin.pay.bestpay;

import android.content.Context;

/** The order of one payment as BestpayWrapperActivity reads it from its intent. */
public class BestpayOrder {
	public String partnerId;
	public String partnerName;
	public String supplyOrgCode1;
	public String supplyOrgCode2;
	public String supplyOrgCode3;
	public String supplyOrgCode4;
	public String productNo;
	public String partnerOrderId;
	public String orderId;
	public String txnAmount;
	public String rating;
	public String goodsName;
	public String goodsCount;
	public String sig;

	public BestpayOrder(Context context) {
	}
}
