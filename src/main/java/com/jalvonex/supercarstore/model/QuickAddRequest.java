/*
 * One quick-add entry to be stored: the quick type it belongs to, the service or goods item's id
 * and kind, and its display sequence.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuickAddRequest implements Serializable {
	private static final long serialVersionUID = 6316397081822815886L;

	/**
	 * 项目/商品类型id（如：洗车=专门为洗车设立的服务项目ID）
	 */
	public String quickItemType;
	/**
	 * 项目/商品id
	 */
	public String itemId;
	/**
	 * 类型，项目服务项目service或商品而非项目包 goods
	 */
	public String itemType;
	/**
	 * 排序（保存的快增项目排序）
	 */
	public int sequence;
}
