/*
 * One member card operation line on a bill: the seller, price, card and package names, card ids
 * and the operation type option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberItem implements Serializable {

    public String billMemberCardId;

    public UserInfo seller;
    public String price; // 价格
    public String cardName;
    public String packageName; // 套餐名称
    public String cardId;
    public State operationTypeOption;//操作类型；"RECHARGE":"充值";
    // CardRechargeBack:会员卡退款(充值退款)、CardInvalid:会员卡报废、CardConsumeBack:会员卡(消耗退款)
}
