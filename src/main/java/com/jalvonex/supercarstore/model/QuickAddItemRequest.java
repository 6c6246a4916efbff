/*
 * Request for quick-add items of one quick type, narrowed by item kind, service or goods, and a
 * member card id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuickAddItemRequest implements Serializable {
	/**
	 * 项目/商品类型id（如：洗车=专门为洗车设立的服务项目ID）
	 */
	public String quickItemType;
	/**
	 * 类型，项目服务项目service或商品而非项目包 goods
	 */
	public String itemType;
	/**
	 * 会员卡id
	 */
	public String cardId;
}
