/*
 * Result pairing a goods or service item, with its last buyer price, with the car concerned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryLastBuyerPriceResult implements Serializable {
	private static final long serialVersionUID = 2472909231280908385L;
	/**
	 * 商品/服务项目
	 */
	public GoodServiceItem item;
	/**
	 *车辆
	 */
	public CarInfo car;
}
