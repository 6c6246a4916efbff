/*
 * Full description of a payment method: registered amount, share state, type, linked system
 * option, activation and usability flags, usable cards and Lakala setting. PayTypeResult groups
 * these into all, system and custom lists, and PayTypeDetail refers to one as its custom type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayTypeInfo implements Serializable {

    /**
     * 基金ID
     */
    public String customPayTypeId;
    /**
     * 基金名称
     */
    public String name;
    /**
     * 登记金额
     */
    public String price;
    /**
     * 说明
     */
    public String remark;
    /**
     * 共享状态
     */
    public State shareStateOption;
    /**
     * 类型
     */
    public State typeOption;
    /**
     * 是否启用
     */
    public boolean isActive;
    /**
     * 联动支付方式
     */
    public State payTypeOption;
    /**
     * 是否可以使用
     */
    public boolean isCanCheck;
    /**
     * 会员或商家卡列表
     */
    public List<MemberCard> memberCards;
    /**
     * 拉卡拉使用配置(0微信，1支付宝支付)
     */
    public String lakalaPayType;
}
