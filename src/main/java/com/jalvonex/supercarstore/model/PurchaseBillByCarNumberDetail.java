package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * A goods line for one car; isSelected is the current pick and isBigSelected whether picking is
 * allowed.
 */
public class PurchaseBillByCarNumberDetail implements Serializable {
    /**
     * 采购账单ID
     */
    public String materialBillId;
    /**
     * 制单日期
     */
    public String dateCreated;
    /**
     * 车牌号
     */
    public String carNumber;
    /**
     * 车辆ID
     */
    public String carId;
    /**
     * 车型基本信息
     */
    public ModelDetail modelDetail;
    /**
     * 商品信息
     */
    public MaterialGood materialGood;
    /**
     * 是否点选
     */
    public boolean isSelected;
    /**
     * 是否可以点着
     */
    public boolean isBigSelected;
}
