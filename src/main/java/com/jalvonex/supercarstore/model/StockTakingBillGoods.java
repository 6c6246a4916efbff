package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 盘点单商品
 * 
 */
public class StockTakingBillGoods implements Serializable {

	/** 盘点单商品Id */
	public String stocktakingBillGoodsId;
	/** 商品信息 */
	public GoodsBillDetail goods;
	/** 库存Id */
	public String inventoryId;
	/** 库存位置 */
	public Location location;
	/** 库房 */
	public StoreRoomDetail storeRoom;
	/** 库存数量 */
	public float inventoryNum;
	/** 上次盘点 */
	public String lastStocktakingTime;
	/** 盘点数量 */
	public float stocktakingNum;
	/** 库存差异 */
	public float inventoryDifference;
	/** 区分SDK同步过来和新盘点单的区分字段(用于显示使用，为了不动数据库，和后台独立，此处添加字段) */
	public StoreRoomInventory storeRoomInventory;
	/**
	 * 缩略图(用于显示使用)
	 */
	public String thumbnail;

}
