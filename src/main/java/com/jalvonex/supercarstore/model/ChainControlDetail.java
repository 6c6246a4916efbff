/*
 * Per-branch sales figures: target and its date, current total and last month's total, all
 * strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChainControlDetail implements Serializable {
	public String companyId;
	public String companyName;
	public String saleTarget;
	public String saleTargetDate;
	public String saleTotal;
	public String lastMonthSaleTotal;
}
