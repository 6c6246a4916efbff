/*
 * Serializable filter for bills awaiting purchase by plate keyword, goods keyword and in-stock
 * filter type, paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListWaitPurchaseBillRequest implements Serializable{
	public String carNumber;//关键字
	public String goodsKey;//查询单号，商品名称，通用编号，供应商名称，厂方编号
	public String inventoryFilterType;//查询条件类型（待入库+已入库：inalready；
	// 待入库：indo；已入库：inok）默认待入库
	public boolean isQueryAllWaitPicking;
	public int start;//起始行
	public int max;	//查询多少行
}
