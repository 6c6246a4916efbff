package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * One goods card of the parts mall list (/store/goods/listStoreGoods).
 */
public class MallGoods implements Serializable {
	private String storeGoodsId;
	private String goodsName;
	private String thumbnail;
	private String price;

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
