/*
 * Serializable supplier payment record with the supplier, amount paid, date, settlement State,
 * operator, remark, payment id and a list of DebtDetail payable lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanySupplierDebtDetail implements Serializable
{
	public Supplier supplier;

	public String paid;//已付

	public String datePay;//预付款日期

	public State payTypeOption;//结算方式

	public Creator operator;//经办人

	public String remark;//付款情况说明

	public String companySupplierDebtId;//付款id

	public List<DebtDetail> debtDetail;//应付明细

}
