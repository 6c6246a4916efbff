/*
 * Debt entry with a paid amount and three nullable bill references, one per bill kind.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DebtDetail implements Serializable {

    public String paid;// 已付
    public PurchaseBill purchaseBill;// 如果是进货单
    public PurchaseOutBill purchaseOutBill;// 如果是进货退货单
    public InAndOutBillDetail inventoryInAndOutBill;// 如果是其他入库单及其他出库单

}
