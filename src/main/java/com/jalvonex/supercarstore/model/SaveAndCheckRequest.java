/*
 * Bundles a client, car, service lines, amounts, customer and pay info into one request; the
 * amounts, discount included, are strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SaveAndCheckRequest implements Serializable{
	public Client client;
	public CarInfo car;
	public List<ServiceBillDetail> billServices;
	public String originalTotal;
	public String paid;
	public String discount;
	public String discountAmount;
	public Customer customer;
	public PayTypeRequest checkInfo;
	public String cardId;
	public String bookingBillId;
	public String planFinishTime;
	/**
	 * waitInStore is a primitive boolean, so it defaults to false when unset.
	 */
	public boolean waitInStore;
	public MemberCard temporaryBorrow;
	public String billSourceTypeId;
	public String billType;
}
