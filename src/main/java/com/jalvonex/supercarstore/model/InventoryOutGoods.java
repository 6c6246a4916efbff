/*
 * One goods line of an outbound bill, naming the goods, room, supplier, location and unit, with
 * quantity, price and its list of inventory-in records.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryOutGoods implements Serializable {

    public String otherInventoryOutBillGoodsId;
    public String goodsId;
    public String goodsName;
    public String goodsCode;
    public String thumbnail;
    public StoreRoomDetail storeRoom;
    public String storeRoomName;
    public String supplierName;
    public String locationName;
    public Location location;
    public String unit;
    public float num;
    public String price;
    public List<InventoryInDetail> inventoryInDetails;
    public String inventoryNum;
}
