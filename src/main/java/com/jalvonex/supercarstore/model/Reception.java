/*
 * A reception bill as entered: car id, creation time, creator, mileage, planned finish time,
 * total, goods and service lines, remark, a float discount, and whether the customer waits in
 * store.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Reception implements Serializable {
	private static final long serialVersionUID = 2728149094084521740L;

	public String billId;
	/**
	 * 车辆信息
	 */
	public String carId;
	/**
	 * 创建时间
	 */
	public String dateCreated;
	/**
	 * 创建人
	 */
	public Creator creator;
	/**
	 * 里程
	 */
	public String mileage;
	/**
	 * 预计完成时间
	 */
	public String planFinishTime;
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
	 * 备注
	 */
	public String remark;
	/**
	 * 折扣
	 */
	public float discount;
	/**是否在店等待
	 *
	 */
	public boolean waitInStore;

	/**
	 * state, step and paid are plain strings here, while ReceptionRecord holds state as a State
	 * object.
	 */
	public String state;
	public String step;
	public String paid;

}
