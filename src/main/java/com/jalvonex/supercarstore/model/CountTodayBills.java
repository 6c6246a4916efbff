/*
 * Today's bill statistics: counts of bills and finished bills, as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CountTodayBills implements Serializable {

    public String todayBillNums;
    public String todayFinishNums;

}
