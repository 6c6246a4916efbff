/*
 * Monthly bill statistics: counts of bills and finished bills, as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CountMonthBills implements Serializable {

    public String monthBillsNums;
    public String monthFinishNums;

}
