/*
 * Template id and an operator code, stored as a string rather than an int.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SmsCodeOperatorResult implements Serializable {
	public String templeteId;
	/**
	 * 1.移动 2.联动、3.电信
	 */
	public String operator;
}
