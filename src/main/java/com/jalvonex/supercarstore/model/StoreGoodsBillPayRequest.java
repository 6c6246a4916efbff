package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 零售单 保存 并获得payVoucher
 * 
 * 
 */
public class StoreGoodsBillPayRequest implements Serializable {

	/**
	 * Every amount and count below is a string; parse price, purchaseNum and payment before any
	 * arithmetic, and expect null when unset.
	 */
	public String storeGoodsCode;
	/**
	 * 进货价
	 */
	public String price;
	/**
	 * 要销售的商品<code>通用名称和商品名称</code>
	 * 通用名称和商品名称都是在querygoods查询结果中objValue中的name
	 * 如果代金卡 则是值
	 */
	public String storeGoodsName;
	/**
	 * 购货数
	 */
	public String purchaseNum;
	/**
	 * 零售金额
	 */
	public String payment;
	/**
	 * 支付方式<code>customPayTypeId</code>
	 */
	public String payType;
}
