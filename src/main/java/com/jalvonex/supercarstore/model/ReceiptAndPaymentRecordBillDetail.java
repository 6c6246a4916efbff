/*
 * One bill line under a receipt-and-payment record: allocation bill id and code, in/out date and
 * type with its option, the bill total and the amount paid this time.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReceiptAndPaymentRecordBillDetail implements Serializable {
    public String inAndOutBillDate;
    public String inventoryAllocateBillCode;
    public String inventoryInAndOutType;
    public State inventoryInAndOutTypeOption;
    public String inventoryAllocateBillId;
    public String total;
    public String thisPaid;



}
