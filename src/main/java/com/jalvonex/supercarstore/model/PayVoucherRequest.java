/*
 * Request to buy a package, giving the id, locked price, duration value and unit, and a pay type
 * code, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayVoucherRequest implements Serializable {
    /**
     * 套餐id值
     */
    public String packageId;
    /**
     * 套餐锁定价格
     */
    public String packagePrice;
    /**
     * 持续时间
     */
    public String durationValue;
    /**
     * 持续时间单位
     */
    public String durationUnit;

    /**
     * 1是微信支付；2是支付宝支付；3是网银支付。
     */
    public String payType;
}
