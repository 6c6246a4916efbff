/*
 * Serializable summary holding total sales and registered and unregistered amounts as strings,
 * plus a per-level list of ClientLevelInfo.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ClientAnalysis implements Serializable
{
	public String totalSaleAmount;
	public String registeredAmount;
	public String unregisteredAmount;
	public List<ClientLevelInfo> clientLevelInfos;
}
