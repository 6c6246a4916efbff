/*
 * Serializable request naming an other-inventory-out bill together with a cancel reason.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonOtherInventoryOutOperateRequest implements Serializable
{
	public String otherInventoryOutBillId;
	public String cancelReason;
}
