/*
 * Serializable filter for other inventory-out bills, which holds the picking user as both an id
 * and an Employee, and the state as both a State and a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FilterSelectOtherInventoryOutListInfo implements Serializable {
	public String otherInventoryOutBillCode;
	public String goodsCode;
	public String goodsName;
	// 领料人
	public String pickingUserId;
	public Employee pickingUser;
	public State billState;
	public String state;
	public String startTime;
	public String endTime;
	public String key;
}
