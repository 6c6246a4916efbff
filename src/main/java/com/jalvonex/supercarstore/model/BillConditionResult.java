/*
 * Four bill-count tiles for today's arrivals, bills to pay, bills in progress and bills finished
 * today, each a BillConditionItem with num and total.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单条目状态
 * 
 */
public class BillConditionResult implements Serializable {
	private static final long serialVersionUID = 8869705438381215532L;
	public BillConditionItem todayEnter;
	public BillConditionItem toPay;
	public BillConditionItem ing;
	public BillConditionItem todayFinished;
}
