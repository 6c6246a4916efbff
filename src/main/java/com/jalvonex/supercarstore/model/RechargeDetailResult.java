/*
 * Detail of one member card recharge: the card holder, card name, id and code, the bill ids and
 * code, the pay method as a State option or a custom pay type, operation type options and the
 * operator. Amounts are strings: the charged sum, the gift sum, the paid sum and the bill price.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * Four lists split what the recharge brings into gift services, gift goods, counted services and
 * counted goods, and paidDate records the recharge date as a string.
 */
public class RechargeDetailResult implements Serializable {
    /**
     * 会员姓名和编码
     */
    public Client cardHolder;
    /**
     * 会员卡类型名称
     */
    public String cardName;
    /**
     * 会员卡id
     */
    public String cardId;
    /**
     * code
     */
    public String cardCode;
    /**
     * 单据number
     */
    public String memberCardBillCode;
    /**
     * 单据id
     */
    public String memberCardBillId;
    /**
     * 账单id
     */
    public String billId;

    /**
     * 付款方式
     */
    public State payTypeOption;

    /**
     * 自定义付款方式
     */
    public PayTypeInfo customPayType;
    /**
     * 操作类型
     */
    public State operationTypeOption;
    /**
     * 操作类型detail
     */
    public State operationTypeDetailOption;
    /**
     * 操作员
     */
    public Operator operator;
    /**
     * 充值金额
     */
    public String firstCharge;
    /**
     * 代金金额
     */
    public String firstGift;
    /**
     * 金额
     */
    public String paid;
    /**
     * 账单金额
     */
    public String billPrice;

    /**
     * 赠送项目集合
     */
    public List<ServiceBillDetail> giftServiceListWithFreeItems;
    /**
     * 赠送商品集合
     */
    public List<GoodsBillDetail> giftGoodsListWithFreeItems;

    /**
     * 计次项目
     */
    public List<ServiceBillDetail> countServiceList;

    /**
     * 计次商品
     */
    public List<GoodsBillDetail> countGoodsList;

    /**
     * 充值日期
     */
    public String paidDate;
}
