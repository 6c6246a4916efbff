/*
 * Serializable page of in/out bill payable rows with a string total count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListWaitToPayOrderByInAndOutBillResult implements Serializable{
    public String total;
    public List<ListWaitToPayOrderByInAndOutBillDetail> rows;
}
