/*
 * A payment method as offered at checkout: its option, linkage, Lakala setting and usability flag,
 * plus the member or merchant cards usable under it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayType implements Serializable {
    public State payTypeOption;
    /**
     * 支付方式对应联动信息
     */
    public String payType;
    /**
     * 拉卡拉使用配置(0微信，1支付宝支付)
     */
    public String lakalaPayType;
    /**
     * 是否可以使用
     */
    public boolean isCanCheck;
    /**
     * 会员或商家卡列表
     */
    public List<MemberCard> memberCards;
}
