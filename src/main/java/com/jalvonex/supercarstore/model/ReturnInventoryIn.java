/*
 * Names the location, store room and supplier by both id and name for one inventory goods line,
 * with a float quantity.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReturnInventoryIn implements Serializable {
	public String locationId;
	public String locationName;
	public String storeRoomId;
	public String storeRoomName;
	public String supplierId;
	public String supplierName;
	public String inventoryInAndOutGoodsId;
	public float num;
}
