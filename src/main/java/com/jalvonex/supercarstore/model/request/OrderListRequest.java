package com.jalvonex.supercarstore.model.request;

import com.jalvonex.supercarstore.model.BasePagingRequest;

/**
 * One page of the store's online payment bills (mall orders), by bill type and optionally status.
 */
public class OrderListRequest extends BasePagingRequest {
	private String billType;
	private String billStatus;

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}
}
