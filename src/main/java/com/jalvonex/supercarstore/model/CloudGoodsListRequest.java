/*
 * Serializable cloud goods search by name, brand, code, category, car id and goods type, with
 * paging start and max, a highlight flag and a vehicle model filter.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudGoodsListRequest implements Serializable
{
	public String name;
	public String brand;
	public String cloudGoodsCode;
	public String cloudCategoryId;
	public String carId;//车辆型号ID
	public String cloudGoodsType;//配货类型
	public int max;
	public int start;

	public boolean needHighlight;
	public CommonFilterModelDetail modelDetail;
}
