/*
 * Item info for a reception line: a service item id or a goods id, display and goods names, the
 * first category and an attached member card.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReceptionGoods implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	/**
	 * 服务项目id
	 */
	public String serviceItemId;
	/**
	 * 商品id
	 */
	public String goodsId;
	/**
	 *商品/项目名字
	 */
	public String name;
	/**
	 * 商品名称
	 */
	public String goodsName;
	/**
	 *商品/项目第一分类
	 */
	public Category firstCategory;
	/**
	 * 会员卡
	 */
	public MemberCard memberCard;
}
