/*
 * Result of saving a goods bill: bill code and type, a pay voucher, a WXPayResult signature
 * object, the pay type and the payment bill id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StoreGoodsBillAndGetPayResult implements Serializable {
	public String billCode;
	public String billType;	
	public String payVoucher;
	public WXPayResult wxPaySignature;
	public String payType;
	/**
	 * <code>paymentBillId</code>需要和支付宝交换信息例如回调.
	 */
	public String paymentBillId;
}
