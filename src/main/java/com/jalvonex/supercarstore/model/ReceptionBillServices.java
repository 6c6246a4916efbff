/*
 * One service line on a reception bill: line key, name, a float quantity, price, discount and
 * total strings, and the service item info, typed as ReceptionGoods like the goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReceptionBillServices implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	/**
	 * 主键
	 */
	public String billServiceId;
	/**
	 * 服务项目名为serviceCategoryName
	 */
	public String name;
	/**
	 * 数量,初始化为1,且按服务项目计价的单位为1
	 */
	public float num;
	/**
	 * 单价
	 */
	public String price;
	/**
	 * 折扣
	 */
	public String discount;
	/**
	 * 项目合计
	 */
	public String total;
	/**
	 * 项目信息
	 */
	public ReceptionGoods serviceItem;
}
