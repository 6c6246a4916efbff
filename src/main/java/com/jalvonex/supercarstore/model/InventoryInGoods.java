/*
 * A returnable goods line of a bill, with its storage room, location, cost price and returnable
 * amount.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryInGoods implements Serializable {

    public String inventoryInAndOutGoodsId;
    public StoreRoomDetail storeRoom;
    public String returnableNum;
    public Location location;
    public String costPrice;
}
