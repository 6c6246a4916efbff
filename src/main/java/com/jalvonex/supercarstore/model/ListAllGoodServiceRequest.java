package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListAllGoodServiceRequest implements Serializable {
	private static final long serialVersionUID = 2445369078317041775L;
	public String key;//关键字
	public String cardId;//会员卡主键（为空表示查询非会员价格,非空表示查询会员价格）
	/**
	 *		全部：不传
	 *		普通配件：GENERAL_PARTS
	 *		汽车饰品：AUTOMOTIVE_ACCESSORIES
	 *		汽车轮胎：AUTOMOTIVE_TYRE
	 *		汽车美容：AUTOMOTIVE_BEAUTY
	 *		连锁配件：CHAIN_ACCESSORIES
	 */
	public String itemType;
	public String categoryId;//配件品类Id，不传:全部 有值：查询该品类下的子品类相关信息
	/**
	 * Both paging ints default to 0 when not set.
	 */
	public int start;//	起始行
	public int max;	//查询多少行
}
