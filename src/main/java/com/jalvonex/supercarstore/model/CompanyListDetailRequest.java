/*
 * Serializable company list request with paging start and max and a key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyListDetailRequest implements Serializable
{
	public int max, start;
	public String key;
}
