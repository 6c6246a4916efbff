/*
 * Member card bill totals by kind, each count kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberCardBillTotalResult implements Serializable{
    public String newMemberCardNum;
    public String rechargeNum;
    public String consumeNum;
    public String invalidNum;
}
