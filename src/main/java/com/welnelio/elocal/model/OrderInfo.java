package com.welnelio.elocal.model;

import java.io.Serializable;

/**
 * What createOrder returns for a new booking: the id of the order made.
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = -1519238374015927706L;

	// 实体订单 id
	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
