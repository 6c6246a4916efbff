/*
 * Income, expense and balance totals, all held as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RevenueTotalResult implements Serializable {
	public String incomeTotal;
	public String expenseTotal;
	public String balanceTotal;
}
