/*
 * Names the bill whose settlement is reversed, with a description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReverseSettlementRequest implements Serializable {
	public String billId;
	public String description;
}
