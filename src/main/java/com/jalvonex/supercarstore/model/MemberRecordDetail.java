/*
 * One entry in a member card's history. It holds the operation and its detail type, card names
 * before and after, and client changes. It also holds amounts for consumption, refunds and unpaid
 * debt, the balance, the check time and the car. The operation type is stored twice: as the
 * operationType string and as the operationTypeOption State.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberRecordDetail implements Serializable{
    public String billId;//单据id
    public MemberCard memberCard;
    public String operationType;//"RECHARGE":"充值","CONSUME":"消费","QUITCARD":"售卡","RETURNCARD":"退卡","CHANGE":"变更";
    public String preCardName;//卡名称
    public String afterCardName;
    public String afterClientPhone;
    public String afterClientName;
    public Company company;
    public String remark;
    public String dateCreated; // 操作时间
    public String returnAmount;//退款金额
    public String checkDate;//核销时间
    public String consumePrice;//消费金额
    public String unclearedDebt;//未清欠款
    public String memberCardBillId;//会员卡单据id
    public String memberCardBillCode;//会员卡单据编号
    public String operationTypeDetail;//"CHECK"-"核销";"CARD_DISCOUNT"-"九折服务";"GRATIS"-"赠送";"PURCHASE"-"购买"
    public String consumeItems;//服务及商品
    public String balance;//余额
    public String cardCode; // 会员编号
    public String cardId; // 会员卡id
    public State operationTypeOption;//操作类型
//    CARD_CHANGE:会员卡(变更)、CardRechargeBack:会员卡退款(充值退款)、CardInvalid:会员卡报废、CardConsumeBack:会员卡(消耗退款)
    public CarInfo car;//车辆信息
}
