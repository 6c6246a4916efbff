/*
 * Dealer lookup result holding the dealer's name and a brand picture string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryDealerResult implements Serializable {
	/**
	 * 品牌图片
	 */
	public String brandPicture;
	/**
	 * 拓展商名称
	 */
	public String dealerName;
}
