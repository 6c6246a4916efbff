/*
 * One trend point: date, total and lastTotal for comparison.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class OutputValueTrend implements Serializable {
    public String dateCreated;
    public String total;
    public String lastTotal;
}
