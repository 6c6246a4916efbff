/*
 * One revenue entry with type, date, responsible person, an amount as a string, pay type, subtype
 * and custom pay type id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SaveRevenueRequest implements Serializable{
	public String id;
	public String revenueType;
	public String revenueDate;
	public String responsiblePersonId;
	public String amount;
	public String payType;
	public String remark;
	public String revenueSubtype;
	public String customPayTypeId;
}
