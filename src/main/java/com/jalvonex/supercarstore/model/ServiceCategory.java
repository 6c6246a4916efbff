/*
 * One service category with its subcategories, a float discount and an int count; the
 * serialVersionUID is fixed explicitly.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceCategory implements Serializable {
	private static final long serialVersionUID = -8515213003749723874L;
	public String categoryId;
	public String cloudCategoryId;
	public String name;
	public String dateCreated;
	public String lastUpdated;
	public ArrayList<ServiceSubCategory> subCategories;
	public float discount;
	public int num;
	public String serviceDiscountCategoryId;
}
