/*
 * One picked line: the inventory-in detail id and code, the inventory, goods and base goods ids,
 * and the picked quantity as a float, which can hold fractions.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PickingBillGood implements Serializable {
    /**
     * 微店入库id
     */
    public String inventoryInDetailId;
    /**
     * 微店入库编号
     */
    public String inventoryInDetailCode;
    /**
     * 库存id
     */
    public String inventoryId;
    /**
     * 商品id
     */
    public String goodsId;
    /**
     * 基础商品id
     */
    public String materialGoodsId;
    /**
     * 拣货数量
     */
    public float num;
}
