package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InvalidMemberRequest implements Serializable{

    public String cardId;//会员卡id
    public String remark;//作废原因
    public boolean isRefund;//是否退款(true-是,false-否)
    public String payType; //订单支付方式【必填字段】:100-自定义收款方式 200-微信 300-刷卡 400-现金 500-支付宝,普通发短信或开单到直通车付款时可以选择微信/刷卡/现金
    public String returnAmount;//退款金额
    /**
     * This is used with payType "100", which the payType note marks as a custom payment method.
     */
    public String customPayTypeId;//自定义收款方式Id
}
