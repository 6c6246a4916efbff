/*
 * Serializable request naming a dispatch bill and whether to include every task bill.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DispatchDetailRequest implements Serializable {
    public String dispatchBillId;
    public boolean showAllTaskBill;
}
