/*
 * Request carrying a payment bill id and a bill type, both as strings. Each getter returns null
 * until its setter runs.
 */
package com.jalvonex.supercarstore.model.request;

public class MallOrderDetailRequest {
    private String paymentBillId;//	商城订单id
    private String billType;//	商城订单类型

    public String getBillType() {
        return billType;
    }

    public String getPaymentBillId() {
        return paymentBillId;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setPaymentBillId(String paymentBillId) {
        this.paymentBillId = paymentBillId;
    }
}
