/*
 * A purchase-out bill's id, code and creation date, plus its inventory in-and-out type as a State.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PurchaseOutBill implements Serializable {
    /**
     *采购单Id
     */
    public String purchaseOutBillId;
    /**
     *采购单号
     */
    public String purchaseOutBillCode;
    /**
     *日期
     */
    public String dateCreated;
    /**
     * 入库类型
     */
    public State inventoryInAndOutTypeOption;
}
