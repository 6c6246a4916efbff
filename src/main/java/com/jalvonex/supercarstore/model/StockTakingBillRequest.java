package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 盘点单保存请求需要参数
 * 
 */
public class StockTakingBillRequest implements Serializable {

	/** 盘点单Id(新增时传空) */
	public String inventoryStocktakingBillId;
	/** 操作人Id(新增时传空) */
	public String operatorId;
	/** 总品种数 */
	public String totalTypeNum;
	/** 盘点盈亏 */
	public String inventoryProfit;
	/** 库存损耗 */
	public String inventoriesLoss;
	/** 备注 */
	public String remark;
	/** 盘点单商品 */
	public ArrayList<StockTakingBillGoods> stocktakingBillGoods;
}
