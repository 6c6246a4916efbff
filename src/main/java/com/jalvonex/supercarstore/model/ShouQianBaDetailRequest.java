/*
 * Request carrying only the payment bill id whose detail is wanted.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShouQianBaDetailRequest implements Serializable {

	public String paymentBillId;
}
