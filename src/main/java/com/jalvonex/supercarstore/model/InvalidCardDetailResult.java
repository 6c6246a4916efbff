/*
 * Details of a voided member card: the card, refund amount and whether a refund was made, pay
 * type, remark, operator and void time.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InvalidCardDetailResult implements Serializable {
    public MemberDetail memberCard;
    public String returnAmount;
    public PayTypeInfo customPayType;
    public State payTypeOption;
    public String remark;
    public boolean isRefund;
    public Operator operator;
    public String invalidTime;
}
