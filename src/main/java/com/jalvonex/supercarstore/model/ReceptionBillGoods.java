/*
 * One goods line on a reception bill: the line key, goods info, and quantity, unit price, discount
 * and line total, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReceptionBillGoods implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	/**
	 * 主键
	 */
	public String billGoodsId;
	/**
	 *商品信息
	 */
	public ReceptionGoods goods;
	/**
	 * 数量
	 */
	public String num;
	/**
	 * 单价
	 */
	public String price;
	/**
	 * 折扣
	 */
	public String discount;
	/**
	 * 商品合计
	 */
	public String total;
}
