/*
 * Inventory line that joins store room, location, goods and supplier with stock counts and an
 * optional car. Counts are floats, so fractional quantities fit, while the average price stays a
 * string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 定义和三个模块关联的库存实体
 *
 */
public class StoreRoomInventoryDetail implements Serializable {
    public String inventoryId;
    public String inventoryInDetailId;
    public String inventoryInBillCode;
    public StoreRoomDetail storeRoom;
    public Location location;
    public float inventoryNum;
    public float inventoryTotalNum;
    public float stocktakingNum;
    public String averagePrice;
    public String lastStocktakingTime;
    public String carId;
    public String carNumber;
    public GoodsBillDetail goods;
    public Supplier supplier;
}
