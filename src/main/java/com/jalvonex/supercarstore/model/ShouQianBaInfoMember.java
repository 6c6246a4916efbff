/*
 * Member payment data: a phone number, an amount kept as a string, and an operation type code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShouQianBaInfoMember implements Serializable {
	public String clientPhone;
	public String totalAmount;
	/**
	 * 操作类型， 1：消费，2： 授权， 3：查询
	 */
	public String operationType;

}
