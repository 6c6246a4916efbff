/*
 * One earlier outbound record of a goods line: date, store room, location, quantity, returnable
 * quantity and cost.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MaterialPickingRecord implements Serializable {
    public String inAndOutBillDate;
    public StoreRoomDetail storeRoom;
    public Location location;
    public float num;
    public boolean isSelected;
    public float returnableNum;
    public String costPrice;
    public String inventoryInAndOutGoodsId;
}
