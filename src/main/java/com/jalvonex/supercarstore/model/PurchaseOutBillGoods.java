/*
 * One goods line of a purchase-out bill, tied to the inventory-in detail and bill code it draws
 * from. The stock and returned quantities are floats while the prices are strings, so comparing
 * them needs parsing. The location and storeroom say where the stock sits.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PurchaseOutBillGoods implements Serializable {
    /**
     * 采购账单商品Id
     */
    public String purchaseOutBillGoodsId;
    /**
     *库存商品Id
     */
    public String inventoryInDetailId;
    /**
     * 入库单简码
     */
    public String inventoryInBillCode;
    /**
     * 商品Id
     */
    public String goodsId;
    /**
     * 商品信息
     */
    public GoodsBillDetail goods;
    /**
     * 库存
     */
    public float inventoryNum;
    /**
     * 已退货
     */
    public float returnNum;
    /**
     * 采购金额
     */
    public String purchasePrice;
    /**
     * 退货金额
     */
    public String returnPrice;
    /**
     * 货架
     */
    public Location location;
    /**
     * 仓库
     */
    public StoreRoomDetail storeRoom;
}
