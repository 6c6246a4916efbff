package com.jalvonex.supercarstore.model;

/**
 * 开单条目状态 和 数量
 * 
 */
public class BillConditionItem {
	/**
	 * num and total are strings; convert them before comparing.
	 */
	public String num;
	public String total;
}
