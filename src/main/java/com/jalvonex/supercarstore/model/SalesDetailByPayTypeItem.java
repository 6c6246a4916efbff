/*
 * One sales line in a pay type breakdown; isMemberCardBusiness sits beside memberCardBill, and the
 * bill's services and check details are held as lists.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SalesDetailByPayTypeItem implements Serializable {
	private static final long serialVersionUID = 2472909231280908385L;
	public String billId;
	public String lastUpdated;
	public String total;
	public String paid;
	public CarInfo carInfo;
	public boolean isMemberCardBusiness;
	public MemberCardBill memberCardBill;
	public List<ReceptionBillServices> billServices;
	public List<BillCheckDetails> billCheckDetails;
}
