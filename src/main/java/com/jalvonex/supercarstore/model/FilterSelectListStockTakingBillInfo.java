/*
 * Serializable filter for stock-taking bill lists by bill and goods codes, goods name, operator,
 * state, time range and key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FilterSelectListStockTakingBillInfo implements Serializable {
	// 盘点单号
	public String inventoryStockTakingBillCode;
	public String goodsCode;
	public String goodsName;
	public Employee operator;
	public State state;
	public String startTime;
	public String endTime;
	public String key;
}
