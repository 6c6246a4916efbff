/*
 * Serializable payment line with a pay-type State, the raw pay type, a remark, a string price and
 * an optional custom pay type with its id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CheckDetail implements Serializable
{
	public State payTypeOption;
	public String payType;
	public String remark;
	public String price;
	public PayTypeInfo customPayType;
	public String customPayTypeId;
}
