/*
 * Serializable revenue or expense entry: its amount as a string, creator and responsible person,
 * several dates, remark, subtype, option states and custom pay type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FindRevenueDetail implements Serializable {
    public String revenueId;
    public String amount;
    public String revenueType;
    public Creator creator;
    public Creator responsiblePerson;
    public String date;
    public String revenueDate;
    public String dateCreated;
    public String remark;
    public RevenueSubType revenueSubtype;
    public State payTypeOption; //收入/支出类型
    public State revenueTypeOption; ///收支方式
    public PayTypeInfo customPayType; //自定义付款方式

}
