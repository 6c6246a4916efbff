package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 收钱吧项目：扫码付款调用
 *
 */
public class ShouQianBaPayRequest implements Serializable {
	public String totalAmount;
	/**
	 * 操作人
	 */
	public String dynamicId;
	/**
	 * 单据类型 维修快单 2,维修开单 3,采购单 4，入库单 5，出库单 6，零售单
	 */
	public String billType;
	/**
	 * Optional; ShouQianBaPayInfo notes that a retail bill has no car number.
	 */
	public String carNumber;
	/**
	 * Long型，如果是零售单没有billId
	 */
	public String billId;

}
