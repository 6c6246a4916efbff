/*
 * One goods line of a purchase bill. It holds the car and goods it concerns, the bought and
 * still-waiting quantities as floats, the price, the inventory-in bill and detail it produced, and
 * both the current and the last storeroom and location. Storage appears twice, as objects and as
 * id strings, so changing one does not update the other.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PurchaseBillGoods implements Serializable {
    /**
     * 商品基础信息
     */
    public CarInfo car;
    /**
     * 采购数量
     */
    public float num;
    /**
     * 采购账单商品Id
     */
    public String purchaseBillGoodsId;
    /**
     * 车架号
     */
    public String purchaseGoodsId;

    public State purchaseGoodsStateOption;
    /**
     * 采购账单Id
     */
    public String purchaseBillId;
    /**
     * 采购单编号
     */
    public String purchaseBillCode;
    /**
     * 商品信息
     */
    public GoodsBillDetail goods;
    /**
     * 采购金额
     */
    public String price;
    /**
     * Location from the previous stock-in, paired with lastInventoryInStoreRoom.
     */
    public Location lastInventoryInLocation;
    /**
     * 上次采购门店
     */
    public StoreRoomDetail lastInventoryInStoreRoom;
    /**
     * 入库单简码
     */
    public String inventoryInBillCode;
    /**
     *商品id
     */
    public String goodsId;
    /**
     * 原料Id
     */
    public String materialGoodsId;
    /**
     *入库表的ID
     */
    public String  inventoryInDetailId;
    /**
     * 仓库
     */
    public StoreRoomDetail storeRoom;
    /**
     * 货架
     */
    public Location location;
    /**
     * 上次采购价格
     */
    public String lastPurchasePrice;
    /**
     * 仓库id
     */
    public String storeRoomId;
    /**
     * 货架id
     */
    public String locationId;
    /**
     * 待采购数量
     */
    public float waitInNum;
    /**
     * 选中
     */
    public boolean isSelected;
}
