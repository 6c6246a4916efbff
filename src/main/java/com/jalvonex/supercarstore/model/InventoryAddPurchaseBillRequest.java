/*
 * Creates or edits a purchase bill with its goods lines, discount, amounts, remark, buyer,
 * supplier, time and purchase type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryAddPurchaseBillRequest implements Serializable {
    public String purchaseBillId; //采购单id,可选字段,有就是编辑采购单,没有就是新增单据
    public List<PurchaseGoods> purchaseBillGoods;
    /**
     * Discount is a float, while total, paid and shipping are strings.
     */
    public float discount;
    public String total;
    public String paid;//已付
    public String shipping;
    public String remark;
    public String purchaseUserId;
    public String supplierId;
    public String purchaseTime;
    public String purchaseType;//采购类型
}
