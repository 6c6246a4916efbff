/*
 * Serializable holder pairing a partner-type State with share-capital and bonus balances kept as
 * strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CheckBonus implements Serializable
{
	public State partnerTypeOption;
	public String shareCapitalBalance;
	public String bonusBalance;
}
