package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * One banner of a mall recommendation section: a goods (storeGoodsId) or a web link, by type (MallGoodsType).
 */
public class MallRecommendGoods implements Serializable {
	public String storeGoodsId;
	public String picture;
	public String link;
	public String type;

	public String getStoreGoodsId() {
		return storeGoodsId;
	}

	public String getPicture() {
		return picture;
	}

	public String getLink() {
		return link;
	}

	public String getType() {
		return type;
	}
}
