/*
 * Serializable page of revenue entries, with the total as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class FindRevenueResult implements Serializable {
    public String total;
    public List<FindRevenueDetail> rows;
}
