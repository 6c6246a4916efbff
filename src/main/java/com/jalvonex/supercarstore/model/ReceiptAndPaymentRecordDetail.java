/*
 * A receipt-and-payment record between a receiving and a paying company: id, bill code, check
 * date, state, type and remark strings, operator name and paid amount, with the pay method given
 * as a State option or a custom PayTypeInfo.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ReceiptAndPaymentRecordDetail implements Serializable {
    public String inventoryAllocateReceiptAndPaymentId;
    public String billCode;
    public String checkDate;
    public String state;
    public String type;
    public String remark;
    public String operatorName;
    public String paid;
    public Company receiptCompany;
    public Company paymentCompany;
    public State typeOption;
    public State payTypeOption;
    public PayTypeInfo customPayType;
    /**
     * Bill lines settled by this record, each carrying its own thisPaid amount alongside its
     * total.
     */
    public List<ReceiptAndPaymentRecordBillDetail> receiptAndPaymentRecordDetails;
}
