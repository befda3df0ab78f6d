/*
 * Plain holder for the fourteen string fields of one payment order. The constructor sets all of
 * them, and each has a getter and setter with no checks, so nulls and empty strings are kept as
 * given. PayAction reads every getter once to copy the values into the payment bundle.
 */
package com.evlevio.bestpayclientlite.jar;

public class OrderInfo {
	private   String 	partnerid ;//合作商户代码
	private   String 	partnername ;//合作商户名称
	private   String 	supplyorgcode1 ;//供货机构编码1
	private   String 	supplyorgcode2 ;//供货机构编码2
	private   String 	supplyorgcode3 ;//供货机构编码3
	private   String 	supplyorgcode4 ;//供货机构编码4
	private   String 	productno ;//产品代码
	private   String 	partnerorderid ;//合作商户订单号
	private   String 	orderid ;//翼支付订单号
	/**
	 * Kept as text and passed on unchanged; no numeric format or range is enforced here.
	 */
	private   String 	txnamount ; //交易金额
	private   String 	rating ; //费率
	private   String 	goodsname ; //商品名称
	private   String 	goodscount ; //商品数量
	/**
	 * Stored as given; nothing in this class recomputes it when other fields change through the
	 * setters.
	 */
	private   String 	sig ; //签名
	/**
	 * All fourteen parameters are Strings, so swapping two arguments still compiles; the order
	 * must match the parameter names exactly.
	 */
	public OrderInfo(String partnerid, String partnername,
			String supplyorgcode1, String supplyorgcode2,
			String supplyorgcode3, String supplyorgcode4, String productno,
			String partnerorderid, String orderid, String txnamount,
			String rating, String goodsname, String goodscount, String sig) {
		super();
		this.partnerid = partnerid;
		this.partnername = partnername;
		this.supplyorgcode1 = supplyorgcode1;
		this.supplyorgcode2 = supplyorgcode2;
		this.supplyorgcode3 = supplyorgcode3;
		this.supplyorgcode4 = supplyorgcode4;
		this.productno = productno;
		this.partnerorderid = partnerorderid;
		this.orderid = orderid;
		this.txnamount = txnamount;
		this.rating = rating;
		this.goodsname = goodsname;
		this.goodscount = goodscount;
		this.sig = sig;
	}
	/**
	 * Getters return the stored references; changing a field through a setter after construction
	 * changes what PayAction sends.
	 */
	public String getGoodscount() {
		return goodscount;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public String getOrderid() {
		return orderid;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public String getPartnername() {
		return partnername;
	}
	public String getPartnerorderid() {
		return partnerorderid;
	}
	public String getProductno() {
		return productno;
	}
	public String getRating() {
		return rating;
	}
	public String getSig() {
		return sig;
	}
	public String getSupplyorgcode1() {
		return supplyorgcode1;
	}
	public String getSupplyorgcode2() {
		return supplyorgcode2;
	}
	public String getSupplyorgcode3() {
		return supplyorgcode3;
	}
	public String getSupplyorgcode4() {
		return supplyorgcode4;
	}
	public String getTxnamount() {
		return txnamount;
	}
	public void setGoodscount(String goodscount) {
		this.goodscount = goodscount;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}
	public void setPartnername(String partnername) {
		this.partnername = partnername;
	}
	public void setPartnerorderid(String partnerorderid) {
		this.partnerorderid = partnerorderid;
	}
	public void setProductno(String productno) {
		this.productno = productno;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
	public void setSupplyorgcode1(String supplyorgcode1) {
		this.supplyorgcode1 = supplyorgcode1;
	}
	public void setSupplyorgcode2(String supplyorgcode2) {
		this.supplyorgcode2 = supplyorgcode2;
	}
	public void setSupplyorgcode3(String supplyorgcode3) {
		this.supplyorgcode3 = supplyorgcode3;
	}
	public void setSupplyorgcode4(String supplyorgcode4) {
		this.supplyorgcode4 = supplyorgcode4;
	}
	public void setTxnamount(String txnamount) {
		this.txnamount = txnamount;
	}
	
	
}
