/*
 * Plain holder for the fields of a WeChat payment result, all kept as strings.
 */
package com.jalvonex.supercarstore.model;

/**
 * 微信支付结果
 */
public class WXPayResult {

    public String appId;
    public String partnerId;
    public String packageName;
    public String nonceStr;
    public String prepayId;
    public String sign;
    public String timestamp;
}
