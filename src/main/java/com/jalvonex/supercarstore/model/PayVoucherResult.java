/*
 * Reply to a package purchase: bill code, cashier voucher, pay type code, and the WeChat signature
 * held as a WXPayResult.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayVoucherResult implements Serializable {
    /**
     * 单据代码
     */
    public String billCode;
    /**
     *
     * payVoucher:’9088921364536790291
     * 支付凭证:跳转到收银台的支付凭证
     */
    public String payVoucher;
    /**
     * payType:1
     * 1是微信支付；2是支付宝支付；3是网银支付。
     */
    public String payType;
    /**
     *微信支付签名
     */
    public WXPayResult wxPaySignature;
}
