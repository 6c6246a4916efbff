/*
 * Chosen goods and services keyed by string in maps created empty, so putting a repeated key
 * replaces the earlier entry.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SelectGoodsServiceResult implements Serializable {
	public Map<String, GoodsBillDetail> selectGoods = new HashMap<>();
	public Map<String, ServiceBillDetail> selectServices = new HashMap<>();
}
