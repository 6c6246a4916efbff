/*
 * Member card bill for refunds or invalidation. It records the balance before and after, the
 * amount returned, the paid flag and the operation type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberCardBill implements Serializable{
    public String preBalance;
    public String afterBalance;
    public String returnAmount;
    public MemberDetail memberCard;
    public String memberCardBillId;
    public boolean hasPaid;
    public State operationTypeOption;// 操作类型   CardRechargeBack CardConsumeBack CardInvalid

}
