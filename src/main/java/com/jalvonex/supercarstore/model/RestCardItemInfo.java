/*
 * Pairs a list of service items with a list of goods; both ArrayLists stay null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RestCardItemInfo implements Serializable {
	public ArrayList<ServiceBillDetail> restCardServiceItemsInfo;
	public ArrayList<GoodsBillDetail> restCardGoodsInfo;
}
