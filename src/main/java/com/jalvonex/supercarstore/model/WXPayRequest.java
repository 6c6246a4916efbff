package com.jalvonex.supercarstore.model;

/**
 * 微信支付
 */
public class WXPayRequest {

    // 购买的产品Id
    public String productId;//paywebprofessional（专业版）、payweb90（进销存版）
}
