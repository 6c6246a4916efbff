/*
 * One member card balance change: its text description, the changed value and the resulting
 * balance, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 会员卡余额变化
 * 
 */
public class MemberBalance implements Serializable {
	
	private static final long serialVersionUID = 7995915058016547841L;
	public String cardId;
	public String desc; // "消费₵293.11（单据号：41240518558023）"
	public String value; // "33"
	public String balance;

}
