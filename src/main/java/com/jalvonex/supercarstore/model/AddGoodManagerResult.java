/*
 * One goods item as returned after adding it: name, format, bar code, two category levels, brand,
 * maker, price, images and specifications.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddGoodManagerResult implements Serializable {
	private static final long serialVersionUID = 4467996224412633414L;

	public String goodsId;

	public String goodsName;

	public String goodsFormat;

	public String barCode;

	public String serviceId;

	public String firstCategoryName;

	public String firstCategoryId;

	public String secondCategoryName;

	public String secondCategoryId;

	public String brandName;

	public String manufactory;
	
	public String price;

	public List<String> images;

	public List<Specification> specifications;
	public boolean isStandBy;// 是否备用物料

	/**
	 * This is an int, so it reads zero when never set.
	 */
	public int alarmNum;// 库存预警

}
