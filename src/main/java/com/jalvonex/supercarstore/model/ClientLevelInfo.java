/*
 * Serializable per-level statistics with a level State, float client and amount percentages, and a
 * string count, average price and amount.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientLevelInfo implements Serializable
{
	public State clientLevelOption;
	public float clientPercentage;
	public float amountPercentage;
	public String clientNum;
	public String averagePrice;
	public String amount;
}
