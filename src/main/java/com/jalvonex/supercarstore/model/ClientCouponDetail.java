/*
 * Serializable coupon detail that matches ClientCoupon but adds a remark and has no client phone
 * or name fields.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ClientCouponDetail implements Serializable
{
	public String clientCouponId;
	public String couponName;
	public String obtainedDate;
	public String expiredDate;
	public String remark;
	public String token;
	public List<Company> validCompanyInfo;
}
