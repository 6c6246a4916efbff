/*
 * Serializable detail for one dispatch bill, holding its task bills (a list that starts empty)
 * beside the bill, creator, state and identifiers.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DispatchDetailResult implements Serializable {
    public List<TaskBill> taskBills=new ArrayList<TaskBill>();
    public BillResult bill;
    public Creator creator;
    public State dispatchBillStateOption;
    public String billId;
    public String dispatchBillId;
}
