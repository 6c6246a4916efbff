/*
 * Separate lists of chosen goods and services, both null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SelectGoodsOrServicesResult implements Serializable {
	public List<GoodsBillDetail> goods;
	public List<ServiceBillDetail> services;
}
