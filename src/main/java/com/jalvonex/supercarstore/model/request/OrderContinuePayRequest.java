package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Pays an unpaid mall order again: its payment bill, bill type and the chosen pay type.
 */
public class OrderContinuePayRequest implements Serializable {
	public String paymentBillId;
	public String payType;
	public String billType;

	public void setPaymentBillId(String paymentBillId) {
		this.paymentBillId = paymentBillId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}
}
