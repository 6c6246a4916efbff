/*
 * One inventory-in record with stock count, price and total as strings, quantity as a float, and
 * the names of supplier, room and location.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryInDetail implements Serializable {

    public String inventoryNum;
    public String total;
    public String price;
    public String inventoryInDetailId;
    public String inventoryInDetailCode;
    public float num;
    public String supplierName;
    public String storeRoomName;
    public String locationName;
}
