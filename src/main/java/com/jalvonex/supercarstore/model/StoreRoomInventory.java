/*
 * Inventory entry within a store room: goods, average and cost prices as strings, an int stock
 * count, the location and room, and the inbound detail and bill code it links to.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StoreRoomInventory implements Serializable {

    private static final long serialVersionUID = 703462335874156171L;
    public String inventoryId;
    /**
     * Created with the object, so goods fields can be set right away without a null check, unless
     * the reference is later replaced.
     */
    public GoodsBillDetail goods = new GoodsBillDetail();
    /**
     * 平均价
     */
    public String averagePrice;
    /**
     * 成本单价
     */
    public String costPrice;
    /**
     * 库存数
     */
    public int inventoryNum;
    /**
     * 与增加库存有关 库存位置
     */
    public Location location;
    /**
     * 与增加库存有关
     */
    public StoreRoomDetail storeRoom;

    /**
     * 与入库单关联 出库时 需要入库时信息
     */
    public String inventoryInDetailId;
    /**
     * 与入库单关联 出库时 需要入库时信息
     */
    public String inventoryInBillCode;
}
