/*
 * Serializable purchase bill awaiting stock-in: state, totals, logistics, purchaser, supplier and
 * goods list, plus two selection flags that are both false until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class WaitInventoryInBillDetail implements Serializable {
    public State stateOption;// 待入库，已完成，已作废
    public String total;
    public String paid;
    public String purchaseBillId;
    public String purchaseTime;
    public String logisticsCompany;
    public String logisticsBillCode;
    public Creator purchaseUser;
    public List<PurchaseBillGoods> purchaseBillGoods;// 采购商品列表
    public SupplierDetail supplier;

    public boolean isCanSelected;// 是否可被选择
    public boolean isSelected;// 是否被选择
}
