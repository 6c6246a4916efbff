/*
 * Both lists start as empty ArrayLists, so readers can iterate without null checks unless a field
 * is later set to null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaleSupplierCountResult implements Serializable {
	public List<String> goodsList = new ArrayList<>();
	public List<String> tagList = new ArrayList<>();
}
