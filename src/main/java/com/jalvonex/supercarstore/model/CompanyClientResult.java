/*
 * Serializable page of Client rows with a string total.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanyClientResult implements Serializable
{
	public String total;
	public List<Client> rows;
}
