/*
 * One payable record for an in/out stock bill. It holds the type and type option, the due,
 * this-time and already-paid amounts as strings, the operator and supplier, an old-bill flag, and
 * the linked purchase, purchase-out and in/out bills.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//查询某个时间区间内出入库单对应的配件应付单记录返回
public class ListWaitToPayOrderByInAndOutBillDetail implements Serializable{
    public String inventoryInAndOutType;//类型
    public State inventoryInAndOutTypeOption;
    public String paid;//应付款
    public String thisTimePaid;
    public Operator operator;//经手人
    public boolean isOldBill;
    public PurchaseOutBill purchaseOutBill;
    public PurchaseBill purchaseBill;
    public InventoryInAndOutBill inventoryInAndOutBill;
    public String alreadyPaid;//已付款
    public SupplierDetail supplier;
}
