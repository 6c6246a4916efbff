/*
 * Serializable cloud goods filter state with the chosen car and model, name, brand, car id, code,
 * category id, the goods type with its bound State, and the chosen first and second categories.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonFilterCloudGoodsInfo implements Serializable
{
	public CarItem carItem;
	public CommonFilterModelDetail modelDetail;
	public String name;//名称
	public String brand;//品牌
	public String carId;//车辆型号ID
	public String cloudGoodsCode;//配货编码
	public String cloudCategoryId;//分类
	public String cloudGoodsType;//配货类型
	public State selectGoodsType;//配货类型绑定的State

	public CloudCategory firstCategory;//一级配货分类
	public SubCloudCategory secondCategory;//二级配货分类
}
