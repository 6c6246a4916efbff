/*
 * A value paired with an int unit; both default to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReverseSettlementSetting implements Serializable {
	public int unit;
	public int value;
}
