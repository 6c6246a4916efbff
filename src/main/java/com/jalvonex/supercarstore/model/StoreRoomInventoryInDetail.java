/*
 * Inventory line tied to an inbound bill, carrying current placement and the room and location for
 * a transfer. Current stock is a string, but the transfer quantity num is a float and the transfer
 * price a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StoreRoomInventoryInDetail implements Serializable {

	/**
	 * 库存Id
	 */
	public String inventoryId;
	/**
	 * 入库详细单Id
	 */
	public String inventoryInDetailId;
	/**
	 * 入库单编码
	 */
	public String inventoryInBillCode;

	/**
	 * 库房
	 */
	public StoreRoomDetail storeRoom;
	/**
	 * 库位
	 */
	public Location location;
	/**
	 * 商品
	 */
	public GoodsBillDetail goods;
	/**
	 * 库存数
	 */
	public String inventoryNum;

	/**
	 * Previous room and location, both null unless set.
	 */
	public StoreRoomDetail lastStoreRoom;
	public StoreRoomDetail lastLocation;
	/**
	 * 调拨到库房
	 */
	public StoreRoomDetail toStoreRoom;
	/**
	 * 调拨到库位
	 */
	public StoreRoomDetail toLocation;
	/**
	 * 调入数量
	 */
	public float num;
	/**
	 * 调入价格
	 */
	public String price;
}
