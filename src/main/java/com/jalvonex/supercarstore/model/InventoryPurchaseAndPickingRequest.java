/*
 * Purchase or picking bill request with the buyer or picker, supplier, time, float discount,
 * string amounts, remark and goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryPurchaseAndPickingRequest implements Serializable {

    public String purchaseUserId;//采购人/领用人id
    public String supplierId;//供应商id
    public String purchaseTime;
    public float discount;
    public String total;
    public String paid;//已付
    public String shipping;
    public String remark;
    public List<PurchaseGoods> purchaseBillGoods;
}
