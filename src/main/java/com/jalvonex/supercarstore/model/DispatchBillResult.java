/*
 * Serializable page of dispatch bills, with the total carried as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class DispatchBillResult implements Serializable {
    public String total;
    public List<DispatchBill> rows;
}
