/*
 * Serializable parameters for a push preview screen: part of a settled bill's amounts as strings,
 * car-wash services with their Message, and the selected messages.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 预览界面参数
 */
public class WXPushPreviewsPagerParam implements Serializable {

    // 结算完成账单信息 部分数据
    public String vipCardId;//预览界面不需要vipCardId，再次点击推送时需要传递该参数
    public String carId;
    public String billId;
    public String paidPrice;//总计
    public String vipAmount;//会员支付
    public String freeAmount;//赊账金额
    public String bonusAmount;//赠送余额支付
    public String capitalAmount;//余额支付
    public String onAccount;//是否隐藏结账状态和支付方式，1：盘账、0：会员卡消费、-1：结算
    public String checkDate;//结算时间
    // 洗车单信息
    public ArrayList<ServiceBillDetail> carWashCarServices;
    public WXPushPreviewResult.Message carWashOrderMessage;
    // 选中的消息
    public boolean isCheckedMessage;//是否选中该消息模板
    /**
     * Holds Message objects by identity; two copies with equal fields count as separate entries.
     */
    public HashSet<WXPushPreviewResult.Message> checkedMessages;
}
