/*
 * One saved quick-add entry as returned for display: its setting key, item id, kind and type
 * option, name, sequence, thumbnail, remark, alias and format, a card id, and pricing as a price
 * string, a float discount and a member price. isActive is initialized to true, so a new instance
 * counts as enabled until it is set otherwise.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuickAddResult implements Serializable {
	/**
	 * Same value as QuickAddRequest's serialVersionUID; each class checks only its own.
	 */
	private static final long serialVersionUID = 6316397081822815886L;

	/**
	 * 快增项目与快增项目类型中间表数据主键
	 */
	public String quickAddSettingId;
	/**
	 * 商品/服务项目ID
	 */
	public String itemId;
	/**
	 * 类型：项目service、服务项目goods、商品而非项目包 package
	 */
	public String type;
	/**
	 * 项目/商品类型
	 */
	public String itemType;
	/**
	 * 商品/服务项目GoodServiceItem/服务项目类型
	 */
	public State itemTypeOption;
	/**
	 * 快增项目Name是cardGoodsName或者cardServiceItemName
	 */
	public String itemName;
	/**
	 * 排序（保存的快增项目排序）
	 */
	public int sequence;
	/**
	 * 是否可用
	 */
	public boolean isActive = true;
	/**
	 * 缩略图
	 */
	public String thumbnail;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 简称
	 */
	public String alias;
	/**
	 * 规格
	 */
	public String itemFormat;
	/**
	 * 会员卡id
	 */
	public String cardId;
	/**
	 * 价格
	 */
	public String price;
	/**
	 * 折扣
	 */
	public float discount;
	/**
	 * 会员项目/商品的价格
	 */
	public String memberPrice;
}
