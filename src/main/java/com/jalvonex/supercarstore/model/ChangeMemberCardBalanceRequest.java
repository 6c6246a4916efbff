package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * payType, returnAmount and customPayTypeId apply only when isRefund is true.
 */
public class ChangeMemberCardBalanceRequest implements Serializable {
    /*卡ID*/
    public String cardId;
    /*需要减少的余额*/
    public String reduceAmount;
    /*false-没有退款 true-有退款*/
    public boolean isRefund;
    /*退款方式（有退款的时候才传0 现金 1其他 2自定义）*/
    public String payType;
    /*退款金额（有退款的时候才传）*/
    public String returnAmount;
    /*自定义退款方式*/
    public String customPayTypeId;
    /*备注信息（非必传）*/
    public String remark;
}
