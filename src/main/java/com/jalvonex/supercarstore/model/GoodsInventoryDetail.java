/*
 * Describes one inventory-in line for a goods item, covering storage room and location, supplier,
 * source bill codes, quantities and prices.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsInventoryDetail implements Serializable {

    public StoreRoomDetail storeRoom;
    public String carId;
    public String inventoryInDetailId;
    public String inventoryId;
    public String inventoryInBillCode;
    public String inventoryInDetailCode;
    public String goodsCode;
    public GoodsBillDetail goods;
    public String goodsName;
    /**
     * Quantities are floats and may be fractional, while prices and totals below are kept as
     * strings.
     */
    public float inventoryNum;
    public float inventoryOutNum;
    public float num;
    public String price;
    public String total;
    public String locationName;
    public Location location;
    public SupplierDetail supplier;
    public String storeRoomName;
    public String supplierName;
    public String costPrice;
    public String inventoryInAndOutBillCode;
    public String carNumber;
    public boolean isSelected;//记录仓库列表的勾选状态
    public boolean isChecked;
    public String inventoryPrice;

}
