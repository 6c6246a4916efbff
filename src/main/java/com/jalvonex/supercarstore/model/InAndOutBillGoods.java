/*
 * One goods line of an in-and-out bill, with quantity, source inventory ids, storage room,
 * location and supplier.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InAndOutBillGoods implements Serializable {

    public String inventoryInAndOutGoodsId;
    public String inventoryInAndOutBillCode;
    public String carNumber;
    public GoodsBillDetail goods;
    public float num;
    /**
     * Unlike num, which is a float, the stock count is kept as a string.
     */
    public String inventoryNum;
    public String inventoryId;
    public String inventoryInBillCode;
    public String inventoryInDetailId;
    public String price;//采购单价
    public String costPrice;//出库单价
    public StoreRoomDetail storeRoom;
    public Location location;
    public SupplierDetail supplier;
}
