/*
 * Stored-value list page: a total count, summed carry-over, deduction, in, return and balance
 * amounts as strings, plus DepositDetail rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 储值列表result
 * 
 * 
 */
public class DepositList implements Serializable {

    private static final long serialVersionUID = 674154831111127281L;

    public String total;
    public String totalCarryOver;
    public String totalDeduction;
    public String totalIn;
    public String totalReturn;
    public String totalBalance;
    public List<DepositDetail> rows;

}
