/*
 * Request for the last price a car paid for one item, given the car id, the item id and whether
 * the item is a service or goods.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryLastBuyerPriceRequest implements Serializable {
	private static final long serialVersionUID = -2957047185733521189L;
	/**
	 * 车辆id
	 */
	public String carId;
	/**
	 *商品id(数据库唯一)
	 */
	public String itemId;
	/**
	 *类型，项目（项目）还是商品（商品）
	 */
	public String itemType;
}
