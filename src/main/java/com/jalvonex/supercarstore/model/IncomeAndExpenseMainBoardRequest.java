/*
 * Filter for the income and expense board by time range, pay type, and income or expense side.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class IncomeAndExpenseMainBoardRequest implements Serializable {

    public String startTime;
    public String endTime;
    public String customPayTypeId;
    public String payType;
    public String revenueType;//"0"-收入 "1"-支出
    public boolean needPayTypeDetail;//是否需要200-500收入来源


}
