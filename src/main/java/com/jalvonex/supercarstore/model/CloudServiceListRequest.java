/*
 * Serializable cloud service search by key and category, with paging start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudServiceListRequest implements Serializable
{
	public String key;
	public String cloudCategoryId;
	public int max;
	public int start;
}
