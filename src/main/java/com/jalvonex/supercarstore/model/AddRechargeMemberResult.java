/*
 * Pairs a member card's info with its recharge bill detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddRechargeMemberResult implements Serializable {
	public MemberDetail memberCardInfo;
	public RechargeDetailResult memberCardBillDetailInfo;
}
