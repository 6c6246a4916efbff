/*
 * Serializable set of WeChat payment signing fields, all strings, with the same seven names as
 * WXPayResult.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 微信支付签名信息
 */
public class WxPaySignature implements Serializable {

    public String appId;
    public String nonceStr;
    public String packageName;
    public String partnerId;
    public String prepayId;
    public String sign;
    public String timestamp;
}
