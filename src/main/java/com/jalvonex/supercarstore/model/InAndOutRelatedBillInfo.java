/*
 * Links an in-and-out bill to its source purchase or customer return bill, with shipping, paid
 * amount, check date, car, supplier and operator.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InAndOutRelatedBillInfo implements Serializable {

    public String purchaseBillId;
    public String shipping;
    public String inventoryInAndOutBillId;
    public CarInfo car;
    public SupplierDetail supplier;
    public String paid;
    public String checkDate;
    public boolean isOldInAndOutBill;
    public String customerReturnBillId;
    public Operator operator;

}
