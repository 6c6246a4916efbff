/*
 * Purchase need for one goods item grouped under a car: the needed and stocked quantities as
 * floats, the purchase state, and whether the purchase was submitted.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PurchaseBillGroupByCarLogoDetail implements Serializable {
    /**
     * 车身信息
     */
    public CarInfo car;
    /**
     * 采购商品信息
     */
    public GoodsBillDetail goods;
    /**
     * 采购数量
     */
    public float num;
    /**
     * 1 未采购 2 部分采购 3 已采购
     */
    public State materialGoodsStateOption;
    public String materialGoodsId;
    /**
     * 是否提交采购
     */
    public boolean hasPurchase;
    /**
     * 库存数量
     */
    public float inventoryTotalNum;
}
