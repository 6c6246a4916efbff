/*
 * Two-level category choice, with each level stored as an id and its display name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单项 模型类别选择
 * 
 */
public class BillCategory implements Serializable {
	public String firstCategoryId;
	public String firstCategoryName;
	public String secondCategoryId;
	public String secondCategoryName;
}
