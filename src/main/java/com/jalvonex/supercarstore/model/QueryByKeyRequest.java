/*
 * Search request for customers or cars by keyword, car number, phone or car type, paged by start
 * and max, with flags limiting matches to car numbers or today's booked cars. start and max are
 * boxed Integers, so they stay null when unset, whereas an int would read 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryByKeyRequest implements Serializable {

	private static final long serialVersionUID = -7849466200604109583L;

	/**
	 * 车牌号
	 */
	public String carNumber;

	/**
	 * 客户手机
	 */
	public String uniqueId;

	/**
	 * 0: 客户
	 */
	public String type;

	/**
	 * 车型
	 */
	public String vehicleType;

	/**
	 * 关键字
	 */
	public String key;

	/**
	 * 开始
	 */
	public Integer start;

	/**
	 * 最大条数
	 */
	public Integer max;

	/**
	 * 是否只搜车牌号
	 */
	public boolean isCarNumberOnly;

	/**
	 * 是否只查询当天预约开单车辆
	 */
	public boolean isTodayBookingOnly ;

	public String companyId ;

}
