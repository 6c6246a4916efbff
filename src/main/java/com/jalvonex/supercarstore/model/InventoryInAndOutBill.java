/*
 * Minimal reference to an in-and-out bill: id, code and date, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryInAndOutBill implements Serializable {

    public String inventoryInAndOutBillId;
    public String inventoryInAndOutBillCode;
    public String inventoryInAndOutBillDate;//日期

}
