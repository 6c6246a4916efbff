/*
 * Pending-receipt amount kept as text, plus the payment bill id it belongs to.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 收钱吧项目：待收款结果
 *
 */
public class ShouQianBaReceivedCheckDetail implements Serializable {
	public String shouQianBaCheckAmount;
	public String paymentBillId;
}
