package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class FirstCategoryDetail implements Serializable{
	public String categoryId;		//类别id
	public String categoryName;	//类别名称
	/**
	 * All amounts and counts are strings, so parse them before any arithmetic.
	 */
	public String grossProfitTotal;	//毛利（一级分类下）
	public String cost;				//成本 （一级分类下）
	public String total;			//金额 （一级分类下）
	public String num;				//数量 （一级分类下）
	public String memberCardPayNum;	//会员卡消费量 （一级分类下）
	/**
	 * Child categories, which may be null.
	 */
	public List<NextLevelCategoryDetail> nextLevelCategoryDetails;
}
