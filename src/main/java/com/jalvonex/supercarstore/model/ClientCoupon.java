/*
 * Serializable client coupon with its name, obtained and expiry dates, id, token, valid companies
 * and the owning client's phone and name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ClientCoupon implements Serializable
{
	public String couponName;
	public String obtainedDate;
	public String expiredDate;
	public String clientCouponId;
	public String token;
	public List<Company> validCompanyInfo;

	public String clientPhone;
	public String clientName;
}
