package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Summary of a purchase bill with its paid amount and inventory-in type.
 */
public class PurchaseBill implements Serializable {
    /**
     *采购单Id
     */
    public String purchaseBillId;
    /**
     *采购单号
     */
    public String purchaseBillCode;
    /**
     *日期
     */
    public String dateCreated;
    /**
     *供应商简码
     */
    public String supplyBillCode;
    /**
     *已支付
     */
    public String paid;
    /**
     * 入库类型
     */
    public State inventoryInAndOutTypeOption;

}
