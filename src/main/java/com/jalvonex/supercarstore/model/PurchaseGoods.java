/*
 * One purchase goods line: goods, base goods and car ids, target storeroom and location ids, the
 * quantity as a float and the price as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PurchaseGoods implements Serializable {
    /**
     * 采购账单商品Id
     */
    public String purchaseBillGoodsId;
    /**
     * 基础商品Id
     */
    public String materialGoodsId;
    /**
     * 商品Id
     */
    public String goodsId;
    /**
     * 车辆ID
     */
    public String carId;
    /**
     * 仓库Id
     */
    public String storeRoomId;
    /**
     * 货位Id
     */
    public String locationId;
    /**
     * 采购数量
     */
    public float num;
    /**
     * 采购金额
     */
    public String price;
}
