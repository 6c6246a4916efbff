/*
 * Flat set of eleven income, expense, receivable, payable and allocation totals, each held as a
 * string, so any sum or comparison needs parsing first; unset values stay null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StatisticMainBoardResult implements Serializable {
	public String incomeTotal;
	public String expenseTotal;
	public String balanceTotal;
	public String receivableTotal;
	public String payableTotal;
	public String grossProfit;
	public String couponDeductionAmountTotal;
	public String outputValueTotal;
	public String inventoryOutCostTotal;
	public String allocateReceivableTotal;
	public String allocatePayableTotal;
}
