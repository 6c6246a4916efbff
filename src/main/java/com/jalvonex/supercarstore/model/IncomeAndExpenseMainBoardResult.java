/*
 * Income, expense and balance totals as strings, each side broken down by subtype, plus a
 * breakdown by payment type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class IncomeAndExpenseMainBoardResult implements Serializable {

    public String incomeTotal;
    public String expenseTotal;
    public String balanceTotal;
    public List<IncomeOrExpenseDetail> incomeDetail;
    public List<IncomeOrExpenseDetail> expenseDetail;
    public List<PayTypeDetail> payTypeDetail;
}
