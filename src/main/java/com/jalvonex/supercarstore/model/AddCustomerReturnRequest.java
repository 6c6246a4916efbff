/*
 * Request for a customer return bill; car and memberCard start as empty objects, so callers can
 * set their fields without null checks.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddCustomerReturnRequest implements Serializable {
	private static final long serialVersionUID = 81582676207321045L;
	public String inventoryBillDate;
	public String payType;
	public String total;
	public String remark;
	public String personInChargeName;
	public String voucher;
	public CarInfo car = new CarInfo();
	public MemberCard memberCard = new MemberCard();
}
