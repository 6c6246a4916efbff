package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 会员价格
 * 
 */
public class MemberPriceGoods implements Serializable {
	public String cardId; //会员卡ID
	public String price; // 价格
	public float discount; //折扣 传的 后台数据库保存 10-1折
	/**
	 * type is a string, so compare it against "1" and "0" as text.
	 */
	public String type; //会员价格类型 1为固定价格，0为操作价格
}
