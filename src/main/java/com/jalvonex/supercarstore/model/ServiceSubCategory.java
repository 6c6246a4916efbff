/*
 * Sub-category record whose ids and dates stay strings, while the quantity is a primitive int that
 * defaults to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ServiceSubCategory implements Serializable {
	public String categoryId;
	public String name;
	public String cloudCategoryId;
	public String lastUpdated;
	public String dateCreated;
	// 数量
	public int num;
}
