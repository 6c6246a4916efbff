/*
 * Serializable page of Client rows with a string total.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ClientQueryResult implements Serializable
{
	public List<Client> rows;

	public String total;
}
