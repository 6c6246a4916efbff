/*
 * Serializable wrapper holding a string total and a list of ClientCoupon entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ClientCouponInfo implements Serializable
{
	public String total;
	public List<ClientCoupon> clientCoupon;
}
