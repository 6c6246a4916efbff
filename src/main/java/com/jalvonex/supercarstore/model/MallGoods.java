/*
 * Holds one mall goods card's id, name, thumbnail and price as public fields with getters only.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * One goods card of the parts mall list (/store/goods/listStoreGoods).
 */
public class MallGoods implements Serializable {
	public String storeGoodsId;
	public String goodsName;
	public String thumbnail;
	/**
	 * Kept as text; nothing here parses or formats it.
	 */
	public String price;

	public String getStoreGoodsId() {
		return storeGoodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPrice() {
		return price;
	}
}
