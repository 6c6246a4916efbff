/*
 * Describes one stocktaking bill: its id and code, operator and creator, state and date, the list
 * of counted goods, the profit and loss figures, and who voided it, when and why. Profit and loss
 * are floats while the type count is a string, so combining them needs conversion.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 盘点单详细信息
 * 
 */
public class StockTakingBillDetail implements Serializable {

	/** 盘点单Id */
	public String inventoryStocktakingBillId;
	/** 盘点单编码 */
	public String inventoryStocktakingBillCode;
	/** 操作人 */
	public Employee operator;
	/** 盘点单状态 */
	public State stateOption;
	/** 盘点单日期 */
	public String inventoryStocktakingBillDate;
	/** 总品种数 */
	public String totalTypeNum;
	/** 盘点盈亏 */
	public float inventoryProfit;
	/** 库存损耗 */
	public float inventoriesLoss;
	/** 备注 */
	public String remark;
	/** 盘点单商品 */
	public List<StockTakingBillGoods> stocktakingBillGoods;
	/** 操作人 */
	public Employee creator;
	/** 创建日期 */
	public String dateCreated;
	/** 作废人员 */
	public Employee invalidUser;
	/** 作废时间 */
	public String invalidDate;
	/** 作废原因 */
	public String invalidReason;

	/**
	 * Primitive boolean, so a bill reads as false here unless the flag is set.
	 */
	public boolean isOldStocktakingBill;
}
