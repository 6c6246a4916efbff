/*
 * Result of a customer return bill: id, total, voucher, date, pay type option and person in
 * charge, with car, member card and contact objects that start empty, not null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddCustomerReturnResult implements Serializable {
	private static final long serialVersionUID = 8355348752253163370L;
	public String inventoryBillId;
	public String total;
	public String voucher;
	public String inventoryBillDate;
	public String remark;
	public State payTypeOption;
	public String personInCharge;
	public CarInfo car = new CarInfo();
	public MemberDetail memberCard = new MemberDetail();
	public Contact contact = new Contact();
}
