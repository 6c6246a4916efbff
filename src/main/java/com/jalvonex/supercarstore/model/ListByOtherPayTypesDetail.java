/*
 * One non-cash charge record: a bill, a member-card bill and the amount.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//非现金挂账记录
public class ListByOtherPayTypesDetail implements Serializable{
    public BillResult bill;
    public MemberRecordDetail memberCardBill;
    public String price;//挂账金额
}
