/*
 * Serializable client list request with a boxed Integer type that may be null, paging start and
 * max, and a key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyClientListRequest implements Serializable
{
	public Integer type;//类型
	public int max, start;
	public String key;
}
