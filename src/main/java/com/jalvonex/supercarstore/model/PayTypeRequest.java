/*
 * Payload for settling an inventory bill. It carries deposit payment lines, an optional coupon,
 * amounts drawn from the member card, share-capital and bonus accounts, reconciliation entries
 * with their date and remark, and WeChat push settings. Amounts are strings. An unset push state
 * stays 0, the value the field comment gives for not sending.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayTypeRequest implements Serializable {
    private static final long serialVersionUID = 1488238677898086683L;

    /**
     * 进销存单据id
     */
    public String billId;
    /**
     * 支付明细
     */
    public List<DepositPayInfo> deposit;
    /**
     * 优惠券ID
     */
    public String clientCouponId;
    /**
     * 使用会员/商家卡消费金额
     */
    public String memberCardPrice;
    /**
     * 股金分红账户金额
     */
    public String shareCapitalPrice;
    /**
     * 管家账户金额
     */
    public String bonusBalancePrice;
    /**
     * 会员/商家卡消费ID
     */
    public String cardId;
    /**
     * 推送微信消息状态(0、不发送;1、直接发送;2、审核后后台发送)
     */
    public int pushWechatMessageState;
    /**
     * 对账信息
     */
    public List<BillCheckDetails> billCheckDetails;
    /**
     * 对账日期
     */
    public String checkDate;
    /**
     * 对账备注
     */
    public String billCheckRemark;

    /**
     * 微信模版消息发送
     */
    public List<WechatTemplateMessages> wechatTemplateMessages;
}
