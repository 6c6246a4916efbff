/*
 * Checkout result holding only the WeChat push status object, and it does not implement
 * Serializable.
 */
package com.jalvonex.supercarstore.model;

public class PayCheckOutResult {
    public WechatMessageIsPush wechatMessageIsPush;//0表示未绑定公众号用户；1表示已绑定公众号用户
}
