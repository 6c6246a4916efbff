/*
 * One receivable row: a bill, a member-card bill and the amount string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListReceivableBillsRow implements Serializable{
    public BillResult bill;
    public MemberRecordDetail memberCardBill;
    public String price;//收款信息
}
