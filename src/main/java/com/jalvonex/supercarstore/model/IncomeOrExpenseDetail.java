/*
 * One breakdown row of income or expense: a subtype with its total, percent share and statistic
 * type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class IncomeOrExpenseDetail implements Serializable{

    public String total;
    public String revenueSubtypeId;
    public String percent;
    public State statisticTypeOption;
    public String revenueSubtypeName;

}
