/*
 * Serializable page of GoodServiceItem rows, with the total count carried as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListAllGoodServiceResult implements Serializable{
	private static final long serialVersionUID = 2445369078317041775L;
	public String total;
	public List<GoodServiceItem> rows;
}
