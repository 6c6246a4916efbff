/*
 * Holds one service or goods entry inside a package as public fields, and is serialized through
 * java.io.Serializable. PackageItemDetail collects these entries in its packageItems list. Counts
 * and discounts are floats, while price and total are strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PackageItem implements Serializable {
    /**
     * Serialization version id. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4467996224412633414L;

    /**
     * 套餐服务或商品记录ID
     */
    public String packageItemId;
    /**
     * 套餐内服务或商品类型（4表示服务项目；6表示商品）
     */
    public int itemType;
    /**
     * 套餐内服务或商品ID
     */
    public String itemId;
    /**
     * 套餐内服务或商品名称
     */
    public String itemName;
    /**
     * 套餐内服务或商品次数
     */
    public float num;
    /**
     * 套餐内服务或商品是否不限次数（0代表限制次数；1代表不限次数）
     */
    public boolean isNumCountless;
    /**
     * 套餐内服务或商品价单价或删除时结算金额
     */
    public String price;
    /**
     * 套餐内服务或商品总价或扣减金额
     */
    public String total;
    /**
     * 套餐内服务或商品已优惠金额
     */
    public float discount;
    /**
     * 缩略图
     */
    public String thumbnail;
}
