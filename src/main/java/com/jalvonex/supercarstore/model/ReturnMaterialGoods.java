/*
 * One goods line to return, with a float return quantity.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReturnMaterialGoods implements Serializable {
	public String inventoryInAndOutGoodsId;
	public float returnNum;
}
