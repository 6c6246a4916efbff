/*
 * Serializable data holder for one dispatch bill: its linked bill, creator, creation time, bill
 * services, state option and the dispatched and waiting counts.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class DispatchBill implements Serializable {
    public BillResult bill;
    public Creator creator;
    public String createTime;
    public String dispatchBillId;
    public List<ReceptionBillServices> billServices;
    public State dispatchBillStateOption;
    public int dispatchedNum;
    public int waitDispatchNum;
}
