/*
 * Status of one payment bill: two ids, the bill status and a failure reason text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShouQianBaDetailResult implements Serializable {
	public String paymentBillId;
	public String clientSn;
	public String billStatus;
	public String failReason;
}
