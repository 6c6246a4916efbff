/*
 * A reception bill as listed in records: full car info and contact rather than a bare car id,
 * creation time, creator, total, goods and service lines, a float discount, paid amount, state and
 * current step.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceptionRecord implements Serializable {
	private static final long serialVersionUID = -7822819892239611883L;

	public String billId;
	/**
	 * 车辆信息
	 */
	public CarInfo carInfo;
	/**
	 * 创建时间
	 */
	public String dateCreated;
	/**
	 * 创建人
	 */
	public Creator creator;
	/**
	 *联系人
	 */
	public Contact contact;
	/**
	 * 汇总金额
	 */
	public String total;
	/**
	 * 商品券
	 */
	public ArrayList<GoodsBillDetail> goodsList;
	/**
	 * 项目券
	 */
	public ArrayList<ServiceBillDetail> serviceList;
	/**
	 * 折扣
	 */
	public float discount;
	/**
	 * paid is a string while discount is a float, so the amount and the rate are read in different
	 * ways.
	 */
	public String paid;
	/**
	 * 单据状态
	 */
	public State state;
	/**
	 * 当前所处步骤
	 */
	public String step;
}
