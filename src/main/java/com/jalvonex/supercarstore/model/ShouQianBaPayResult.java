/*
 * Two string ids, paymentBillId and clientSn, both null until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 收钱吧项目：扫码付款返回结果
 *
 */
public class ShouQianBaPayResult implements Serializable {
	public String paymentBillId;
	public String clientSn;
}
