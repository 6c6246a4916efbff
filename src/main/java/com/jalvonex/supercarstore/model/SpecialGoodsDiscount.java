/*
 * Serializable wrapper around the list of goods bill details held as special goods.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialGoodsDiscount implements Serializable{
	private static final long serialVersionUID = -8877267395357915573L;

	public ArrayList<GoodsBillDetail> specialGoodsList;
}
